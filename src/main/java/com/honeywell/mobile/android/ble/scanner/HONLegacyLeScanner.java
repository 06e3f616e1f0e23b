package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scanner for API 18 to 20, on BluetoothAdapter.startLeScan; the platform has no scan modes
 * there, so the settings are not used.
 */
class HONLegacyLeScanner extends HONBleScannerBase {

    /**
     * There is one callback object for the scanner's life, because stopLeScan finds the scan by
     * that object.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            reportScanResult(device, rssi, scanRecord);
        }
    };

    @Override
    void startPlatformScan(HONScanSettings settings) {

        this.mBtAdapter.startLeScan(this.mLeScanCallback);
    }

    @Override
    void stopPlatformScan() {

        // The platform matches this against the callback passed to startLeScan.
        this.mBtAdapter.stopLeScan(this.mLeScanCallback);
    }
}
