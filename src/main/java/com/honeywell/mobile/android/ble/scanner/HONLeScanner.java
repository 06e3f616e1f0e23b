/*
 * Runs the API 21+ platform scan for HONBleScannerBase. Start maps the library's scan mode
 * straight into ScanSettings and starts a scan with no platform filters; each result's device,
 * RSSI and raw record bytes go to reportScanResult. Stop ends the scan through the same callback.
 */
package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

/**
 * Scanner for API 21 and up, on the adapter's BluetoothLeScanner; filtering is left to
 * HONScanResultHandler, so the platform scan has no filters.
 */
class HONLeScanner extends HONBleScannerBase {

    /**
     * One callback object is kept because stopScan finds the running scan by the callback instance
     * startScan was given.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            final ScanRecord scanRecord = result.getScanRecord();
            // A result without a ScanRecord is reported with a null record.
            reportScanResult(result.getDevice(), result.getRssi(), scanRecord == null ? null : scanRecord.getBytes());
        }
    };

    @Override
    void startPlatformScan(HONScanSettings settings) {

        final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(settings.getScanMode()).build();
        this.mBtAdapter.getBluetoothLeScanner().startScan(null, scanSettings, this.mScanCallback);
    }

    @Override
    void stopPlatformScan() {

        this.mBtAdapter.getBluetoothLeScanner().stopScan(this.mScanCallback);
    }
}
