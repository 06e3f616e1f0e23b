/*
 * No method is abstract and every body is empty, so an event a subclass does not override is
 * dropped with no effect, and a listener may override as few events as it likes.
 */
package com.honeywell.mobile.android.ble.listener;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the connection and GATT events of HONBleService; each listener overrides the events it
 * needs.
 */
public abstract class HONProfileListener {

    public void onBleConnected(BluetoothDevice device) {
    }

    public void onBleDisconnected(BluetoothDevice device) {
    }

    /**
     * errorCode carries the numeric status that goes with the text; the tests see both 133 and
     * GATT_FAILURE's 257 arrive here.
     */
    public void onBleError(BluetoothDevice device, String errorMsg, int errorCode) {
    }

    public void onBleRead(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onBleWrite(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onBleNotification(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onMtuChanged(BluetoothDevice device, int mtu, int status) {
    }

    public void onBleReadRSSI(BluetoothDevice device, int rssi) {
    }
}
