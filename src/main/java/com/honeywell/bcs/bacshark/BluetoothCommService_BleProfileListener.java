/*
 * Receives BLE profile events from the HONProfileListener base (connection, disconnection, error,
 * read, write, notification and MTU change) and passes each one, arguments unchanged, to a native
 * method bound to a managed listener. Registration in the static block binds those natives before
 * any callback can arrive. Either constructor then activates the managed object, and the second
 * one passes the owning BluetoothCommService along. refList keeps objects the runtime attaches to
 * this peer reachable until it is cleared.
 */
package com.honeywell.bcs.bacshark;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.honeywell.mobile.android.ble.listener.HONProfileListener;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

// Java peer of the managed BluetoothCommService.BleProfileListener; every callback is forwarded to the managed side.
public class BluetoothCommService_BleProfileListener extends HONProfileListener implements IGCUserPeer {
    /**
     * Seven entries, one per n_ method below, each written as name, JNI signature and handler
     * getter. A signature must match its native declaration for the runtime to bind it.
     */
    public static final String __md_methods = "n_onBleConnected:(Landroid/bluetooth/BluetoothDevice;)V:GetOnBleConnected_Landroid_bluetooth_BluetoothDevice_Handler\nn_onBleDisconnected:(Landroid/bluetooth/BluetoothDevice;)V:GetOnBleDisconnected_Landroid_bluetooth_BluetoothDevice_Handler\nn_onBleError:(Landroid/bluetooth/BluetoothDevice;Ljava/lang/String;I)V:GetOnBleError_Landroid_bluetooth_BluetoothDevice_Ljava_lang_String_IHandler\nn_onBleRead:(Landroid/bluetooth/BluetoothDevice;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnBleRead_Landroid_bluetooth_BluetoothDevice_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\nn_onBleWrite:(Landroid/bluetooth/BluetoothDevice;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnBleWrite_Landroid_bluetooth_BluetoothDevice_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\nn_onBleNotification:(Landroid/bluetooth/BluetoothDevice;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnBleNotification_Landroid_bluetooth_BluetoothDevice_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\nn_onMtuChanged:(Landroid/bluetooth/BluetoothDevice;II)V:GetOnMtuChanged_Landroid_bluetooth_BluetoothDevice_IIHandler\n";
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleProfileListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                BluetoothCommService_BleProfileListener.class,
                __md_methods);
    }

    public BluetoothCommService_BleProfileListener() {
        // Only the exact class activates here; a subclass skips this so it can activate its own
        // managed type.
        if (getClass() == BluetoothCommService_BleProfileListener.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleProfileListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "", this, new Object[0]);
        }
    }

    /**
     * The second string names the managed constructor's parameter type, matching the
     * single-element argument array that carries the service instance.
     */
    public BluetoothCommService_BleProfileListener(BluetoothCommService p0) {
        if (getClass() == BluetoothCommService_BleProfileListener.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleProfileListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    this, new Object[]{p0});
        }
    }

    @Override
    public void onBleConnected(BluetoothDevice p0) {
        n_onBleConnected(p0);
    }

    @Override
    public void onBleDisconnected(BluetoothDevice p0) {
        n_onBleDisconnected(p0);
    }

    @Override
    public void onBleError(BluetoothDevice p0, String p1, int p2) {
        // The device, message string and integer code go across in the order the base class
        // supplies them.
        n_onBleError(p0, p1, p2);
    }

    @Override
    public void onBleRead(BluetoothDevice p0, BluetoothGattCharacteristic p1) {
        n_onBleRead(p0, p1);
    }

    @Override
    public void onBleWrite(BluetoothDevice p0, BluetoothGattCharacteristic p1) {
        n_onBleWrite(p0, p1);
    }

    @Override
    public void onBleNotification(BluetoothDevice p0, BluetoothGattCharacteristic p1) {
        n_onBleNotification(p0, p1);
    }

    @Override
    public void onMtuChanged(BluetoothDevice p0, int p1, int p2) {
        // Both ints are forwarded without checks; any meaning of their values is left to the
        // managed handler.
        n_onMtuChanged(p0, p1, p2);
    }

    @Override
    public void monodroidAddReference(Object obj) {
        // Created on first use, so a peer never given a reference allocates no list.
        if (refList == null) {
            refList = new ArrayList();
        }
        refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        // Guarded because clearing may come before any reference was added. Clearing keeps the
        // list for reuse.
        if (refList != null) {
            refList.clear();
        }
    }

    private native void n_onBleConnected(BluetoothDevice p0);

    private native void n_onBleDisconnected(BluetoothDevice p0);

    private native void n_onBleError(BluetoothDevice p0, String p1, int p2);

    private native void n_onBleRead(BluetoothDevice p0, BluetoothGattCharacteristic p1);

    private native void n_onBleWrite(BluetoothDevice p0, BluetoothGattCharacteristic p1);

    private native void n_onBleNotification(BluetoothDevice p0, BluetoothGattCharacteristic p1);

    private native void n_onMtuChanged(BluetoothDevice p0, int p1, int p2);
}
