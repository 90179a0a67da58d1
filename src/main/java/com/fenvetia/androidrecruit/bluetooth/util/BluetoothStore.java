/*
 * Sends an already built command frame to the fingerprint device on a pool thread, without reading
 * any reply.
 */
package com.fenvetia.androidrecruit.bluetooth.util;

import android.bluetooth.BluetoothSocket;

import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;

import java.io.IOException;
import java.io.OutputStream;

public class BluetoothStore {

    // 把记录验证结果的命令交给设备
    public static void save(final byte[] command) {
        // The socket is captured when save is called, so a later reconnection does not redirect
        // this write.
        final BluetoothSocket socket = RecruitApplication.bluetoothSocket;
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(command);
                    out.flush();
                } catch (IOException e) {
                    // Write failures are only logged; the caller is not told.
                    e.printStackTrace();
                }
            }
        });
    }
}
