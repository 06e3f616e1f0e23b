/*
 * Turns every library callback into one text line on a blocking queue. Callback threads add lines
 * as events arrive, and the test thread takes them in arrival order through next. Tests compare
 * each line with a fixed string, so these line formats are what the assertions depend on. Profile
 * events come through this object's overrides, and scan events come through the separate scans
 * object.
 */
package com.honeywell.mobile.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.honeywell.mobile.android.ble.listener.HONProfileListener;
import com.honeywell.mobile.android.ble.listener.HONScanListener;
import com.honeywell.mobile.android.ble.scanner.HONScanResult;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An app's listeners: each callback the library makes, profile or scan, becomes one line, for the
 * example to print and the tests to check.
 */
public class EventLog extends HONProfileListener {

    /**
     * Unbounded, so add never blocks inside a callback; LinkedBlockingQueue lets callback threads
     * add while the test thread polls.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * A separate object because HONScanListener is also an abstract class and EventLog already
     * extends HONProfileListener.
     */
    public final HONScanListener scans = new HONScanListener() {
        @Override
        public void onBleScanResult(final int callbackType, final HONScanResult result) {
            // Example: a device named Other at RSSI -70 with record {2, 1, 6} gives "scan Other
            // <its address> -70 [2, 1, 6]"; a device with no name prints null in that place.
            events.add("scan " + result.getDevice().getName() + " " + result.getDevice().getAddress() + " "
                    + result.getRssi() + " " + Arrays.toString(result.getScanRecord()));
        }
    };

    /** The next line, waiting up to 5 s; null when none comes. */
    public String next() throws InterruptedException {
        // A line taken here is removed, so each line is seen once; a test that only needs to wait
        // for an event calls next and drops the result.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void onBleConnected(final BluetoothDevice device) {
        events.add("connected " + device.getAddress());
    }

    @Override
    public void onBleDisconnected(final BluetoothDevice device) {
        events.add("disconnected " + device.getAddress());
    }

    @Override
    public void onBleError(final BluetoothDevice device, final String errorMsg, final int errorCode) {
        // The device is left out, so an error line holds only the code and the service's message.
        events.add("error " + errorCode + " " + errorMsg);
    }

    @Override
    public void onBleRead(final BluetoothDevice device, final BluetoothGattCharacteristic characteristic) {
        // The value is read when the callback runs, so a later change to the characteristic does
        // not alter the line.
        events.add("read " + Arrays.toString(characteristic.getValue()));
    }

    @Override
    public void onBleWrite(final BluetoothDevice device, final BluetoothGattCharacteristic characteristic) {
        events.add("write " + Arrays.toString(characteristic.getValue()));
    }

    @Override
    public void onBleNotification(final BluetoothDevice device, final BluetoothGattCharacteristic characteristic) {
        events.add("notification " + Arrays.toString(characteristic.getValue()));
    }

    @Override
    public void onMtuChanged(final BluetoothDevice device, final int mtu, final int status) {
        events.add("mtu " + mtu + " status " + status);
    }

    @Override
    public void onBleReadRSSI(final BluetoothDevice device, final int rssi) {
        events.add("rssi " + rssi);
    }
}
