package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.mobile.android.ble.helper.HONLogger;
import com.honeywell.mobile.android.ble.listener.HONScanListener;

/**
 * Delivers scan results to the service's listeners on a dedicated background thread, so listener
 * callbacks never run on the thread that posts the result.
 */
class HONScanResultHandler {

    private static final String TAG = "HONScanResultHandler";

    private static final int BLE_SCAN_RESPONSE_HANDLER = 100;

    private HandlerThread mHandlerThread;

    private HONScannerService mScannerService;

    private ClientHandler mHandler;

    HONScanResultHandler(HONScannerService scannerService) {

        this.mScannerService = scannerService;
    }

    /* Initialize the handler thread */
    void start() {

        this.mHandlerThread = new HandlerThread("HONScanResultHandler");
        this.mHandlerThread.start();
        this.mHandler = new ClientHandler(this.mHandlerThread.getLooper());

    }

    /* Send the message to the handler */
    void sendMessage(HONScanResult scanResult) {

        Message message = new Message();
        message.what = BLE_SCAN_RESPONSE_HANDLER;
        message.obj = scanResult;
        // Throws NullPointerException if called before start() or after stop(), because mHandler
        // is only set between those two calls.
        this.mHandler.sendMessage(message);
    }

    /*
     * This method handles the scan result received from the handler thread.
     */
    private synchronized void handleScanResult(HONScanResult scanResult) {

        // The device address is logged before filtering, so the log shows every result, including
        // ones that are then dropped.
        HONLogger.debugLog(TAG, "handleScanResult=" + scanResult.getDevice().getAddress());
        if (this.matchesFilters(scanResult)) {
            // The listener list is a synchronized list, but iterating it is not atomic, so the loop
            // holds the list's lock against listeners added or removed on another thread.
            synchronized (this.mScannerService.mHWScanListener) {
                for (HONScanListener listener : this.mScannerService.mHWScanListener) {
                    // Every listener gets the same result object, each with the callback type
                    // CALLBACK_TYPE_ALL_MATCHES.
                    listener.onBleScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);
                }
            }

        }
    }

    /*
     * Check whether the scan result received matches any of the HONScanFilter set on the service.
     * With no filters set, every result matches.
     */
    private synchronized boolean matchesFilters(HONScanResult scanResult) {

        // A null or empty filter list means accept everything. Results match if any one filter
        // matches, so filters are ORed, not ANDed.
        if (this.mScannerService.mFilters == null || this.mScannerService.mFilters.isEmpty()) {
            HONLogger.debugLog(TAG, "no Filters set report all as a match");
            return true;
        }

        HONLogger.debugLog(TAG, "result: " + scanResult.toString());

        for (HONScanFilter honScanFilter : this.mScannerService.mFilters) {
            HONLogger.debugLog(TAG, "filter: " + honScanFilter.toString());
            if (honScanFilter.matches(scanResult)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Quit the handler thread and release the handler.
     */
    void stop() {

        // quit() drops any messages still queued, so results posted just before stop() may never
        // reach a listener.
        this.mHandlerThread.quit();
        this.mHandler = null;
        this.mHandlerThread = null;

    }

    /*
     * Handles scan result messages on the handler thread.
     */
    private class ClientHandler extends Handler {

        ClientHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            HONLogger.debugLog(TAG, "handleMessage");
            // The cast happens before the check on what, so a message with some other what and a
            // non-HONScanResult obj would throw here.
            HONScanResult honScanResult = (HONScanResult) msg.obj;

            switch (msg.what) {

                case BLE_SCAN_RESPONSE_HANDLER:
                    handleScanResult(honScanResult);
                    break;
                default:
                    break;
            }
        }
    }
}
