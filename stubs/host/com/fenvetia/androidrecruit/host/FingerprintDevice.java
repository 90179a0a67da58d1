// Stand-in for the Bluetooth fingerprint device (the serial-port device the app connects to over RFCOMM).
// It speaks the app's frame format (BluetoothDataParser) over the streams of Robolectric's ShadowBluetoothSocket:
// answers the device number, answers a fingerprint verification with match (0x01) or no match (0x00) as set by
// the run, and records the outcomes the app stores on it.
package com.fenvetia.androidrecruit.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.fenvetia.androidrecruit.bluetooth.data.BluetoothDataParser;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class FingerprintDevice {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String number;
    private volatile boolean match;
    private final List<Integer> outcomes = new ArrayList<>();

    public FingerprintDevice(String number, boolean match) {
        this.number = number;
        this.match = match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    // The outcomes (1 match, 0 no match) of the record commands received so far
    public List<Integer> outcomes() {
        synchronized (outcomes) {
            return new ArrayList<>(outcomes);
        }
    }

    // Makes this device the one at the far end of the RFCOMM socket the app opens to the given Bluetooth device,
    // and returns that socket. (The host's socket does not know its remote device; a real one does.)
    public BluetoothSocket attach(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        ReflectionHelpers.setField(socket, "mDevice", device);
        attach(socket);
        return socket;
    }

    // Serves the app's frames on a daemon thread until the app's stream ends
    public void attach(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        final InputStream fromApp = shadow.getOutputStreamSink();
        final OutputStream toApp = shadow.getInputStreamFeeder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        serve(BluetoothDataParser.readFrame(fromApp), toApp);
                    }
                } catch (IOException e) {
                    // the app's end is gone
                }
            }
        }, "fingerprint-device");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(byte[] frame, OutputStream toApp) throws IOException {
        switch (BluetoothDataParser.getCommand(frame)) {
            case BluetoothDataParser.READ_NUMBER:
                toApp.write(BluetoothDataParser.build(BluetoothDataParser.READ_NUMBER, number.getBytes(Charset.forName("US-ASCII"))));
                toApp.flush();
                break;
            case BluetoothDataParser.VERIFY:
                toApp.write(BluetoothDataParser.build(BluetoothDataParser.VERIFY, (byte) (match ? 0x01 : 0x00)));
                toApp.flush();
                break;
            case BluetoothDataParser.RECORD:
                synchronized (outcomes) {
                    outcomes.add((int) BluetoothDataParser.getPayload(frame)[1]);
                }
                break;
            default:
                break;
        }
    }
}
