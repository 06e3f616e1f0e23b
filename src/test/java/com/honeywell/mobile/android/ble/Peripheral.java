/*
 * Plays the remote side of a BLE link in Robolectric tests. The constructor builds the device and
 * its service tree once. advertise then delivers one result to each scan callback registered at
 * that moment, so it reaches only scans already started. acceptConnection needs at least one
 * connectGatt call on this device first; it reports the latest one as connected. notifyChange
 * needs the gatt that acceptConnection returned.
 */
package com.honeywell.mobile.android.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Stand-in for a remote BLE peripheral, played through Robolectric's Bluetooth shadows: it
 * advertises, accepts the library's GATT connection and serves one service whose characteristic
 * is readable, writable and notifiable, with a client configuration descriptor.
 */
public class Peripheral {

    public static final ParcelUuid SERVICE = ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid CHARACTERISTIC = ParcelUuid.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid CONFIG = ParcelUuid.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final BluetoothGattService service = new BluetoothGattService(SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC.getUuid(),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

    /**
     * The adapter must be Robolectric's, as shadowOf is applied to the device it returns; the name
     * goes on that shadow so the device reports it.
     */
    public Peripheral(final BluetoothAdapter adapter, final String address, final String name) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CONFIG.getUuid(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        characteristic.addDescriptor(config);
        service.addCharacteristic(characteristic);
    }

    /** Advertises once, to each platform scan that runs. */
    public void advertise(final BluetoothAdapter adapter, final int rssi, final byte[] record) {
        // Scanner callbacks and legacy LeScanCallback receivers get the same device, RSSI and raw
        // record, so the library sees the result whichever scan API it uses; the scanner result
        // carries a timestamp of 0.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks())
            scan.onLeScan(device, rssi, record);
    }

    /** Accepts the GATT connection that the library opened, and shows its services. */
    public BluetoothGatt acceptConnection() {
        // The last entry is the most recent connectGatt call; with none made, get(-1) throws
        // IndexOutOfBoundsException.
        final List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        final BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The service is made discoverable before the connection is reported, so a discovery
        // started from the connection callback can find it.
        shadowOf(gatt).addDiscoverableService(service);
        final BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // Marks the device as connected for GATT in the BluetoothManager, so connection-state
        // queries there agree with the callback.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /** Sends a changed value of the characteristic, as the peripheral does by itself. */
    public void notifyChange(final BluetoothGatt gatt, final byte[] value) {
        // The value is set first because the two-argument onCharacteristicChanged passes no bytes;
        // the receiver reads them from the characteristic.
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
