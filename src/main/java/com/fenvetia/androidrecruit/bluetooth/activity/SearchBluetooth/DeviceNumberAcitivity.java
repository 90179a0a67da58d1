/*
 * Reads the device number from the fingerprint device over the Bluetooth socket that
 * RecruitApplication shares. A pool thread writes a READ_NUMBER request frame, reads the next
 * complete frame back and decodes its payload as ASCII. Back on the main thread, the number is
 * shown and stored in RecruitApplication's static fields, together with the device's MAC address,
 * for other screens.
 */
package com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.bluetooth.data.BluetoothDataParser;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 读取已连接指纹设备的设备号
 */
public class DeviceNumberAcitivity extends BaseActivity {
    private TextView numberView;

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(getString(R.string.device_number_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_number);
        initSystemBar();
        numberView = (TextView) findView(R.id.tv_device_number);
        readDeviceNumber();
    }

    private void readDeviceNumber() {
        final BluetoothSocket socket = RecruitApplication.bluetoothSocket;
        // Without a socket from SearchBluetoothActivity there is nothing to read from, so the user
        // is told to connect first and no thread is started.
        if (socket == null) {
            CommonUtil.showToast(this, getString(R.string.connect_device_first));
            return;
        }
        // This placeholder stays until the worker replaces it with the number or clears it on
        // failure.
        numberView.setText(R.string.reading_device_number);
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    // With no payload this writes four bytes: 0xAA, 0x01, length 0, then the XOR
                    // checksum 0xAB.
                    out.write(BluetoothDataParser.build(BluetoothDataParser.READ_NUMBER));
                    out.flush();
                    // Blocks on the socket until a full frame arrives; a dropped link or a
                    // checksum mismatch surfaces as IOException.
                    final String number = BluetoothDataParser.parseDeviceNumber(BluetoothDataParser.readFrame(socket.getInputStream()));
                    final String address = socket.getRemoteDevice().getAddress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both static fields are set here together, on the main thread, so the
                            // stored address belongs to the device the number came from.
                            RecruitApplication.connectedDeviceName = number;
                            RecruitApplication.connectedAddress = address;
                            numberView.setText(number);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            numberView.setText("");
                            CommonUtil.showToast(DeviceNumberAcitivity.this, getString(R.string.read_device_number_failed));
                        }
                    });
                }
            }
        });
    }
}
