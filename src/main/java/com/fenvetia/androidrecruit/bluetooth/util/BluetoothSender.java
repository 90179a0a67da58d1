/*
 * Runs one blocking fingerprint-verification round-trip on the shared Bluetooth socket and reports
 * the outcome to a Handler.
 */
package com.fenvetia.androidrecruit.bluetooth.util;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.bluetooth.data.BluetoothDataParser;

import java.io.IOException;
import java.io.OutputStream;

public class BluetoothSender {

    // 请设备验证指纹，应答帧以 what=1 交给 handler，失败时 what=2 带错误提示
    public static void send(Handler handler) {
        // The socket is read at call time, and a connected one must already be set. The call
        // blocks until the device answers, so running it on the main thread would freeze the UI.
        BluetoothSocket socket = RecruitApplication.bluetoothSocket;
        try {
            OutputStream out = socket.getOutputStream();
            out.write(BluetoothDataParser.build(BluetoothDataParser.VERIFY));
            out.flush();
            byte[] answer = BluetoothDataParser.readFrame(socket.getInputStream());
            // obtainMessage with sendToTarget delivers the frame on the handler's own thread.
            handler.obtainMessage(1, answer).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(2, "与指纹设备通信失败，请重新连接设备").sendToTarget();
        }
    }
}
