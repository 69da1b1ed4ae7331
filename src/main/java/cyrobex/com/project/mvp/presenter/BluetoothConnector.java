/*
 * Drives the Bluetooth printer connection for an activity. refresh either asks the user to turn
 * Bluetooth on or opens the device picker, both through startActivityForResult. The picked address
 * then arrives in handleIntent, which opens a PrinterInstance that reports through the shared
 * handler. init closes any open connection. getHelper returns the current printer, which is null
 * before a connection attempt and after init.
 */
package cyrobex.com.project.mvp.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

import cyrobex.com.project.mvp.contract.ActivityContract;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

/**
 * 蓝牙打印机连接：选择设备(请求码19)、开启蓝牙(请求码20)，
 * 连接结果通过handler通知PrintHelper：101 已连接，102 连接失败，103 已断开
 */
public class BluetoothConnector implements ActivityContract {

    //设备选择界面返回的设备地址
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Intent action that refresh starts with request code 19.
     */
    public static final String ACTION_PICK_DEVICE = "android.bluetooth.devicepicker.action.LAUNCH";

    private TitleActivity view;
    private Handler handler;
    private PrinterInstance printer;

    public BluetoothConnector(TitleActivity view, Handler handler) {
        this.view = view;
        this.handler = handler;
    }

    //关闭连接
    @Override
    public void init() {
        if (printer != null) {
            // Set to null after closing, so getHelper reports no printer and a repeated init call
            // does nothing.
            printer.closeConnection();
            printer = null;
        }
    }

    //连接选中的设备（在子线程中调用）
    @Override
    public void handleIntent(Intent intent) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null intent, a missing extra or a malformed address fails checkBluetoothAddress, as
        // does a device without a Bluetooth adapter. Each case sends CONNECT_FAILED and leaves
        // printer unchanged.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            handler.sendEmptyMessage(PrinterInstance.CONNECT_FAILED);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // This replaces printer. An earlier connection is closed only by init, so call init before
        // connecting again.
        printer = new PrinterInstance(device, handler);
        printer.openConnection();
    }

    @Override
    public PrinterInstance getHelper() {
        return printer;
    }

    //选择设备，蓝牙未开启时先请求开启
    @Override
    public void refresh() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            handler.sendEmptyMessage(PrinterInstance.CONNECT_FAILED);
        } else if (!adapter.isEnabled()) {
            // This branch does not open the picker. Reaching the picker takes another refresh call
            // once Bluetooth is on.
            view.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 20);
        } else {
            view.startActivityForResult(new Intent(ACTION_PICK_DEVICE), 19);
        }
    }
}
