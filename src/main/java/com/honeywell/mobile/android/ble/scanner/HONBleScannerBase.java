package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.honeywell.mobile.android.ble.listener.HONScanListener;

import java.util.List;

/**
 * Keeps one platform scan running while HONScannerService has listeners, and hands each result to
 * the service's HONScanResultHandler. Subclasses start and stop the platform scan of their API
 * level.
 */
abstract class HONBleScannerBase {

    /**
     * This is read once when the scanner is built. It is null on a device with no Bluetooth
     * adapter.
     */
    final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

    private HONScannerService mScannerService;

    private HONScanResultHandler mResultHandler;

    private HONScanStateHandler mStateHandler;

    /**
     * It is changed only inside the synchronized methods. It is true exactly while a platform scan
     * started here has not been stopped.
     */
    private boolean mScanning = false;

    /*
     * BluetoothLeScanner exists from API 21; below it the adapter's LE scan is used.
     */
    static HONBleScannerBase getScanner() {

        if (Build.VERSION.SDK_INT >= 21)
            return new HONLeScanner();
        return new HONLegacyLeScanner();
    }

    /* Bind the scanner to its service and start the result and state handlers */
    void setScannerService(HONScannerService scannerService) {

        // This must run before startScanInternal or reportScanResult, which use the service and
        // both handlers. The handlers are started here so that messages sent to them are handled.
        this.mScannerService = scannerService;
        this.mResultHandler = new HONScanResultHandler(scannerService);
        this.mResultHandler.start();
        this.mStateHandler = new HONScanStateHandler(scannerService);
        this.mStateHandler.start();
    }

    synchronized void startScanInternal(List<HONScanFilter> filters, HONScanSettings settings, HONScanListener callback) {

        // The filters are replaced, not merged, so the latest start call's filters apply to every
        // listener. A null list clears filters set by an earlier call.
        this.mScannerService.mFilters.clear();
        if (filters != null)
            this.mScannerService.mFilters.addAll(filters);
        // A listener added twice is kept once, so one stop call removes it.
        if (!this.mScannerService.mHWScanListener.contains(callback))
            this.mScannerService.mHWScanListener.add(callback);
        // Only the first start runs the platform scan. Later starts join it, and their settings
        // are ignored until the scan stops.
        if (!this.mScanning) {
            startPlatformScan(settings);
            this.mScanning = true;
            this.mStateHandler.sendMessage(HONScanStateHandler.BLE_SCAN_START);
        }
    }

    synchronized void stopScanInternal(HONScanListener callback) {

        this.mScannerService.mHWScanListener.remove(callback);
        // The platform scan stops only when the last listener leaves. Removing a listener that is
        // not registered changes nothing else.
        if (this.mScanning && this.mScannerService.mHWScanListener.isEmpty()) {
            stopPlatformScan();
            this.mScanning = false;
            this.mStateHandler.sendMessage(HONScanStateHandler.BLE_SCAN_STOP);
        }
    }

    /**
     * This stops the scan even if listeners remain, without sending BLE_SCAN_STOP, and keeps the
     * listener list.
     */
    synchronized void close() {

        if (this.mScanning) {
            stopPlatformScan();
            this.mScanning = false;
        }
        this.mResultHandler.stop();
        this.mStateHandler.stop();
    }

    /* Called by the platform scan for each advertisement it receives */
    void reportScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // This is not synchronized, so a report does not wait on a start or stop in progress.
        this.mResultHandler.sendMessage(new HONScanResult(device, rssi, scanRecord));
    }

    abstract void startPlatformScan(HONScanSettings settings);

    abstract void stopPlatformScan();
}
