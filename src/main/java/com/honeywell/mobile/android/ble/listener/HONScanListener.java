package com.honeywell.mobile.android.ble.listener;

import com.honeywell.mobile.android.ble.scanner.HONScanResult;

/**
 * Receives the scan results that pass the scan's filters.
 */
public abstract class HONScanListener {

    /**
     * This is the one abstract callback, so every scan listener has to handle results.
     */
    public abstract void onBleScanResult(int callbackType, HONScanResult result);
}
