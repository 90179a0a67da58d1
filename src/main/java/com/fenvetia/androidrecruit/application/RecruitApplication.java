/*
 * Sets up the whole process and holds state that outlives individual screens. In onCreate it
 * initializes Fresco with the helper's pipeline config, publishes itself through the static
 * instance, and registers a receiver for Bluetooth adapter state changes. It then configures Bugly
 * crash reporting and creates and registers the WeChat API handle exposed by getWxApi. The static
 * Bluetooth fields describe the current connection for any part of the app. When the adapter
 * reports STATE_OFF, the receiver closes the socket and clears the socket and address.
 */
package com.fenvetia.androidrecruit.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.util.Log;

import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.ImagePipelineConfigHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

public class RecruitApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    public static RecruitApplication instance;
    public static String connectedAddress;
    public static BluetoothSocket bluetoothSocket;
    public static String connectedDeviceName;
    private IWXAPI wxApi;

    public static RecruitApplication getInstance() {
        return instance;
    }

    private IntentFilter createBluetoothFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    // 关闭不再使用的蓝牙连接
    public static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is initialized first in onCreate, before any later setup code that might load
        // images.
        Fresco.initialize(this, ImagePipelineConfigHelper.getConfig(this));
        instance = this;
        // The receiver is registered on the application context, so its lifetime is tied to the
        // process rather than to any activity.
        getApplicationContext().registerReceiver(bluetoothStateReceiver, createBluetoothFilter());
        //Bugly
        String packageName = instance.getPackageName();
        String processName = CommonUtil.getProcessName(Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash uploads are enabled only in the main process, whose name equals the package name.
        // A null process name also counts as main, while a process named with a ":remote" suffix
        // gets false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // WeChat API
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * As a field initializer, this runs during construction, so the receiver already exists when
     * onCreate registers it.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which matches none of the adapter state
                    // constants and falls through to the default branch.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            // STATE_OFF is the only state that changes anything, and
                            // connectedDeviceName is left as it was. The other cases only log.
                            closeSocket(bluetoothSocket);
                            bluetoothSocket = null;
                            connectedAddress = null;
                            Log.e("TAG", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("TAG", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("TAG", "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("TAG", "TURNING_ON");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
