/*
 * Lists paired and newly discovered Bluetooth devices and opens an RFCOMM connection to the one
 * tapped. If Bluetooth is off, the system enable dialog comes first, and the search starts only if
 * the user accepts. Discovery results arrive through a broadcast receiver registered for the
 * activity's lifetime. A successful connection replaces the application-wide socket in
 * RecruitApplication, clears the stored address so the device number is read again, and closes the
 * screen.
 */
package com.fenvetia.androidrecruit.bluetooth.activity.SearchBluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.application.RecruitApplication;
import com.fenvetia.androidrecruit.util.CommonUtil;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 搜索并连接蓝牙指纹设备
 */
public class SearchBluetoothActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The standard Bluetooth Serial Port Profile service UUID, used to open an RFCOMM stream
     * socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Request code matched in onActivityResult for the enable-Bluetooth dialog.
     */
    private static final int REQUEST_ENABLE = 10;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept in the same order as deviceAdapter's rows, so a clicked list position indexes straight
     * into this list.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;

    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Each ACTION_FOUND broadcast carries the found device in EXTRA_DEVICE, and it
                // goes through the same duplicate check as paired devices.
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(getString(R.string.search_bluetooth));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth);
        initSystemBar();
        ListView deviceListView = (ListView) findView(R.id.lv_devices);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        // Registered before discovery can start, so no found-device broadcast is missed; onDestroy
        // unregisters it.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            searchDevices();
        } else {
            // 蓝牙未打开时请求打开
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancels the enable dialog, the list stays empty and no search is started.
        if (requestCode == REQUEST_ENABLE && resultCode == Activity.RESULT_OK) {
            searchDevices();
        }
    }

    // 列出已配对的设备并搜索附近的设备
    private void searchDevices() {
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // Discovery runs asynchronously, and its results come in through foundReceiver.
        bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares hardware addresses, so a paired device that discovery
        // also finds is listed once.
        if (!devices.contains(device)) {
            devices.add(device);
            deviceAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discovery is stopped before connecting because a running scan slows down a connection
        // attempt.
        bluetoothAdapter.cancelDiscovery();
        final BluetoothDevice device = devices.get(position);
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // connect() blocks until the link is up or fails, which is why this runs on a
                    // pool thread.
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    // 连接新设备时关闭原来的连接
                    RecruitApplication.closeSocket(RecruitApplication.bluetoothSocket);
                    RecruitApplication.bluetoothSocket = socket;
                    // 新连接的设备需要重新获取设备号
                    RecruitApplication.connectedAddress = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(SearchBluetoothActivity.this, getString(R.string.connect_succeed));
                            finish();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // socket is still null here if creating it threw; on failure the previous
                    // application socket is left as it was.
                    RecruitApplication.closeSocket(socket);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(SearchBluetoothActivity.this, getString(R.string.connect_failed));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(foundReceiver);
    }
}
