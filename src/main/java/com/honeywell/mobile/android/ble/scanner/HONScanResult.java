/*
 * Holds the values of one advertisement exactly as the scanner reported them. HONScanFilter reads
 * its device, and listeners receive the object itself.
 */
package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

/**
 * One advertisement received by the scanner: the advertising device, its RSSI and the raw scan
 * record.
 */
public class HONScanResult {

    private final BluetoothDevice mDevice;

    private final int mRssi;

    /**
     * May be null, as HONLeScanner passes null when the platform result has no record; the same
     * array is returned by the getter.
     */
    private final byte[] mScanRecord;

    HONScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

        this.mDevice = device;
        this.mRssi = rssi;
        this.mScanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {

        return this.mDevice;
    }

    public int getRssi() {

        return this.mRssi;
    }

    public byte[] getScanRecord() {

        return this.mScanRecord;
    }

    @Override
    public String toString() {

        // A null record prints as null through Arrays.toString.
        return "HONScanResult{device=" + this.mDevice.getAddress() + ", rssi=" + this.mRssi
                + ", scanRecord=" + Arrays.toString(this.mScanRecord) + "}";
    }
}
