/*
 * Moves scan start and stop requests onto a dedicated background thread: start creates the thread
 * and its handler, sendMessage posts an int code from any caller thread, and the handler runs the
 * matching method on that thread in posting order. Both handling methods only log. stop quits the
 * thread and drops the handler, so a later sendMessage needs start to run again first.
 */
package com.honeywell.mobile.android.ble.scanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.mobile.android.ble.helper.HONLogger;

class HONScanStateHandler {

    private static final String TAG = "HONScanStateHandler";

    static final int BLE_SCAN_START = 1000;

    static final int BLE_SCAN_STOP = 1001;

    private HandlerThread mHandlerThread;

    private HONScannerService mScannerService;

    private ClientHandler mHandler;

    HONScanStateHandler(HONScannerService scannerService) {

        this.mScannerService = scannerService;
    }

    void start() {

        this.mHandlerThread = new HandlerThread("HONScanStateHandler");
        this.mHandlerThread.start();
        this.mHandler = new ClientHandler(this.mHandlerThread.getLooper());
    }

    /**
     * Only BLE_SCAN_START and BLE_SCAN_STOP have an effect; any other code is received and
     * ignored.
     */
    void sendMessage(int what) {

        Message message = new Message();
        message.what = what;
        this.mHandler.sendMessage(message);
    }

    private void handleStartScan() {

        HONLogger.debugLog(TAG, "handleStartScan");
    }

    private void handleStopScan() {

        HONLogger.debugLog(TAG, "handleStopScan");
    }

    void stop() {

        // quit discards messages still queued, so a start or stop posted just before may never be
        // handled.
        this.mHandlerThread.quit();
        this.mHandler = null;
        this.mHandlerThread = null;
    }

    private class ClientHandler extends Handler {

        ClientHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case BLE_SCAN_START:
                    handleStartScan();
                    break;
                case BLE_SCAN_STOP:
                    handleStopScan();
                    break;
                default:
                    break;
            }
        }
    }
}
