/*
 * Runs GATT requests for every device one at a time on a single handler thread. processNextRequest
 * peeks the head of the device's queue in mBleService.mBleRequestDevMap and posts it as a message
 * whose what field is the request type. handleMessage issues the matching GATT call, then blocks
 * for up to 2000 ms on a count-of-one latch that callbackDone releases. Each failure path shown
 * here removes the request, calls callbackDone and asks for the next request itself. A wait that
 * runs out does the same from handleMessage. start must run before any request is sent, because it
 * creates the thread and the handler.
 */
package com.honeywell.mobile.android.ble.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.honeywell.mobile.android.ble.helper.HONLogger;
import com.honeywell.mobile.android.ble.listener.HONProfileListener;

import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * core of this class to manage all BLE request
 */
class HONRequestDispatcher {

    private static final String TAG = "HONRequestDispatcher";

    /**
     * Supplies the per-device request queues, the GATT handles, the listener list and the response
     * handler that each step here reads. If it is null, processNextRequest sends nothing.
     */
    private HONBleService mBleService;

    /**
     * Created by start and cleared by stop. Requests for all devices are handled on this one
     * thread, so a request that is waiting stalls the queues of every device.
     */
    private HandlerThread mHandlerThread;

    private ClientHandler mHandler;

    /**
     * Holds a new count-of-one latch for each request. waitForCallback and callbackDone both act
     * on whichever latch the field holds at the moment of the call.
     */
    private CountDownLatch mLatch;

    /**
     * Milliseconds handleMessage waits after the handler returns. A write that is retried has
     * already held the thread for up to 1500 ms before this wait begins.
     */
    private final long REQUEST_TIME_OUT_VALUE = 2000;

    HONRequestDispatcher(HONBleService bleService) {
        this.mBleService = bleService;
    }

    void start() {
        mHandlerThread = new HandlerThread("HONRequestDispatcher");
        mHandlerThread.start();
        // The handler is bound to the new thread's looper, so handleMessage and every handle
        // method run there, not on the caller's thread.
        mHandler = new ClientHandler(mHandlerThread.getLooper());
    }

    /**
     * HandlerThread.quit stops the looper without running messages still queued, so pending
     * requests are not sent. Once the fields are nulled, start must run again before more requests
     * are sent.
     */
    void stop() {
        mHandlerThread.quit();
        mLatch = null;
        mHandler = null;
        mHandlerThread = null;
    }

    /**
     * Sends the head request of the device's queue, if there is one. A missing queue, an empty
     * queue or a null device sends nothing, and the queue stays idle until this is called again.
     */
    void processNextRequest(BluetoothDevice device) {
        if (device != null && mBleService != null) {
            Queue<HONBleRequest> deviceRequestQueue = mBleService.mBleRequestDevMap.get(device);

            if (deviceRequestQueue != null) {
                HONLogger.debugLog(TAG,
                        "processNextRequest deviceRequestQueue.size()=" + deviceRequestQueue.size());
                if (deviceRequestQueue.isEmpty()) {
                    HONLogger.debugLog(TAG, "processNextRequest deviceRequestQueue.isEmpty()="
                            + deviceRequestQueue.isEmpty());
                    return;
                }


                // peek leaves the request at the head until deQueueCurrentRequest removes it.
                // Calling this again before then posts the same request a second time.
                HONBleRequest nextRequest = deviceRequestQueue.peek();

                if (nextRequest == null) {
                    return;
                }

                sendMessage(nextRequest);
            }
        }
    }

    /**
     * Messages are handled in posting order. Each waits until the one before has finished its
     * wait, because handleMessage blocks.
     */
    void sendMessage(HONBleRequest bleRequest) {
        final Message msg = new Message();
        // The request type becomes the key that the switch in handleMessage dispatches on.
        msg.what = bleRequest.getReqType();
        msg.obj = bleRequest;
        mHandler.sendMessage(msg);


    }

    private class ClientHandler extends Handler {

        ClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message sent here carries a HONBleRequest in obj, so the cast holds for
            // messages posted through sendMessage.
            HONBleRequest bleRequest = (HONBleRequest) msg.obj;
            BluetoothDevice device = bleRequest.getDevice();
            HONLogger.debugLog(TAG, "handleMessage() - msg.what ==> " + msg.what);
            // Each request waits on a latch of its own, so a latch that an earlier request left
            // behind (null, counted down or timed out) cannot decide this one's wait.
            resetLatch();

            switch (msg.what) {
                case HONBleService.READ_REQUEST:
                    handleReadRequest(device, bleRequest);
                    break;

                case HONBleService.WRITE_REQUEST:
                    handleWriteRequest(device, bleRequest);
                    break;

                // The four notification types share one handler. Any type not listed here still
                // falls through to the wait below, and ends by timing out.
                case HONBleService.ENABLE_NOTIFICATION:
                case HONBleService.DISABLE_NOTIFICATION:
                case HONBleService.ENABLE_INDICATION:
                case HONBleService.DISABLE_INDICATION:
                    handleEnableNotification(device, bleRequest);
                    break;

                case HONBleService.READ_RSSI:
                    handleReadRSSI(device, bleRequest);
                    break;

                case HONBleService.CONFIGURE_MTU:
                    handleConfigureMTU(device, bleRequest);
                    break;
                case 17: // configure connection parameters
                    handleConfigureConnectionParameters(device, bleRequest);
                    break;
                // A disconnect waits on a fresh latch, released by the disconnected state change,
                // so the request stays at the head until that callback has read it.
                case HONBleService.GATT_DISCONNECT:
                    // A first value byte of 1 closes the GATT handle after disconnecting. For
                    // example, a value of {1} disconnects and closes, while {0} only disconnects.
                    handleDisconnect(device, bleRequest.getValue()[0] == 1);
                    break;
            }

            // False means the wait ran out, was interrupted or found no latch, and the request is
            // dropped here. True means callbackDone already ran, and the code that counted down is
            // left to dequeue and continue.
            if (!waitForCallback(REQUEST_TIME_OUT_VALUE)) {
                HONLogger.debugLog(TAG, "handleMessage() time out- msg.what ==> " + msg.what);
                mBleService.deQueueCurrentRequest(device, bleRequest);
                processNextRequest(device);
            }
        }
    }

    /**
     * Returns true only if the latch reached zero within the given time. A null latch and an
     * interrupted wait both return false, which handleMessage treats as a timeout.
     */
    private boolean waitForCallback(long milliSeconds) {
        if (mLatch != null) {
            try {
                return mLatch.await(milliSeconds, TimeUnit.MILLISECONDS);
            } catch (final InterruptedException e) {
                if (HONLogger.WARN)
                    e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With a count of one, the first call releases the wait and any later calls on the same latch
     * have no further effect.
     */
    void callbackDone() {
        if (mLatch != null)
            mLatch.countDown();
    }

    /**
     * Drops the reference to the old latch. A caller still holding the old latch is not affected.
     */
    private void resetLatch() {
        mLatch = new CountDownLatch(1);
    }


    /**
     * Asks for the remote signal strength. On success nothing more happens here and handleMessage
     * waits for the callback. A missing GATT handle removes the request without telling listeners,
     * while a refused call reports code 129 to every listener.
     */
    private void handleReadRSSI(final BluetoothDevice device, final HONBleRequest bleRequest) {
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "handleReadRSSI gatt  is null wrong reuest device is not connected");
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            // The latch is replaced again just before the GATT call, so that a late callback of an
            // earlier, timed-out request cannot release the wait for this one.
            resetLatch();
            final boolean result = gatt.readRemoteRssi();
            if (!result) {
                mBleService.deQueueCurrentRequest(device, bleRequest);
                HONLogger.errorLog(TAG, "handleReadRSSI failure  ");
                // Listener calls run through the service's response handler, so the listeners are
                // not called on this dispatcher thread.
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "READ RSSI REQUEST" + " FAILED" + "/" +
                                    mBleService.decodeStatusCode(129), 129);
                        }
                    }
                });
                // Releasing the latch lets handleMessage return at once, so the request already
                // dequeued above is not dequeued again after 2000 ms.
                callbackDone();
                processNextRequest(device);
            }

        } else
            HONLogger.errorLog(TAG, "handleReadRSSI device || bleRequest is null");
    }

    /**
     * Reads one characteristic. Each of the three failure steps reports to every listener, with
     * code 129 for no GATT handle, 10 for a characteristic not found and 14 for a refused read.
     * Each then dequeues, releases the wait and moves on.
     */
    private void handleReadRequest(final BluetoothDevice device, final HONBleRequest bleRequest) {
        HONLogger.debugLog(TAG, "handleReadRequest() - device ==> " + device);
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "handleReadRequest gatt  is null wrong reuest device is not connected");
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "characteristic="
                                            + bleRequest.getCharacteristicUuid() + "==> READ REQUEST" + " FAILED" + "/" +
                                            "gatt  is null wrong reuest device is not connected",
                                    129
                            );
                        }
                    }
                });
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            // The characteristic is found by the request's service UUID and characteristic UUID on
            // this device's GATT handle.
            BluetoothGattCharacteristic characteristic = mBleService.getGattCharacteristic(gatt, bleRequest.getServiceUuid(), bleRequest.getCharacteristicUuid());
            if (characteristic == null) {
                HONLogger.errorLog(TAG, "handleReadRequest characteristic is not found on remote device");
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "characteristic="
                                            + bleRequest.getCharacteristicUuid() + "==> READ REQUEST" + " FAILED" +
                                            "/" + "characteristic is not found", 10
                            );
                        }
                    }
                });
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            // The latch is set up again only after the lookups have passed, just before the read
            // call.
            resetLatch();
            final boolean result = gatt.readCharacteristic(characteristic);
            if (!result) {
                HONLogger.errorLog(TAG, "handleReadRequest failure  ");
                mBleService.deQueueCurrentRequest(device, bleRequest);
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "characteristic="
                                            + bleRequest.getCharacteristicUuid() + "==> READ REQUEST" + " FAILED" + "/" +
                                            mBleService.decodeStatusCode(14),
                                    14
                            );
                        }
                    }
                });
                callbackDone();
                processNextRequest(device);
            }
            HONLogger.debugLog(TAG, "handleRead Request sent");

        } else
            HONLogger.errorLog(TAG, "handleReadRequest device || bleRequest is null");
    }

    /**
     * Writes the request's value with its write type. A missing GATT handle removes the request
     * without telling listeners. A characteristic that is not found reports code 10, and a write
     * still refused after retries reports code 14.
     */
    private void handleWriteRequest(final BluetoothDevice device, final HONBleRequest bleRequest) {
        HONLogger.debugLog(TAG, "handleWriteRequest() - device ==> " + device);
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "handleWriteRequest gatt  is null wrong reuest device is not connected");
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            BluetoothGattCharacteristic characteristic = mBleService.getGattCharacteristic(gatt, bleRequest.getServiceUuid(), bleRequest.getCharacteristicUuid());
            if (characteristic == null) {
                HONLogger.errorLog(TAG, "handleWriteRequest characteristic is not found on remote device");
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "characteristic="
                                            + bleRequest.getCharacteristicUuid() + "==> WRTIE REQUEST" + " FAILED" +
                                            "/" + "characteristic is not found", 10
                            );
                        }
                    }
                });
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            // The value and the write type stay set on the characteristic object, so each retry
            // below sends the same bytes the same way.
            characteristic.setValue(bleRequest.getValue());
            characteristic.setWriteType(bleRequest.getWriteType());
            resetLatch();
            boolean result = gatt.writeCharacteristic(characteristic);

            if (!result) {
                HONLogger.errorLog(TAG, "handleWriteRequest failure  ");
                int maxNoOfRetry = 5;
                boolean retryResult = true;
                // retry with a growing delay before giving up
                for (int i = 1; i < maxNoOfRetry + 1; i++) {
                    HONLogger.errorLog(TAG, "handleWriteRequest retry = " + i);
                    try {
                        // With i from 1 to 5, the sleeps are 100, 200, 300, 400 and 500 ms. That
                        // is 1500 ms in all when every retry is refused, and the handler thread is
                        // blocked throughout.
                        Thread.sleep(i * 100);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged, and the retry is made at once.
                        e.printStackTrace();
                    }
                    // The loop stops at the first accepted write. retryResult then stays true, and
                    // the failure branch below is skipped.
                    retryResult = gatt.writeCharacteristic(characteristic);
                    if (retryResult) {
                        HONLogger.errorLog(TAG, "handleWriteRequest retry = " + "success");
                        break;
                    }

                }
                // A retry that succeeds leaves the request at the head, and its write callback
                // removes it and sends the next one, as for a write accepted at once.
                if (!retryResult) {
                    mBleService.deQueueCurrentRequest(device, bleRequest);
                    mBleService.mResponseHandler.postTask(new Runnable() {
                        @Override
                        public void run() {
                            for (HONProfileListener listener : mBleService.mHWProfileListener) {
                                listener.onBleError(device, "characteristic="
                                                + bleRequest.getCharacteristicUuid() + "==> " +
                                                "WRITE REQUEST" + " FAILED" + "/" + mBleService.decodeStatusCode(14),
                                        14);
                            }
                        }
                    });
                    // callbackDone releases the wait in handleMessage at once.
                    callbackDone();
                    processNextRequest(device);
                }
            }
        } else
            HONLogger.errorLog(TAG, "handleWriteRequest device || bleRequest is null");
    }


    /**
     * Handles the four notification types alike, without reading the request type. A missing GATT
     * handle removes the request without telling listeners. An accepted descriptor read leaves the
     * request at the head while handleMessage waits.
     */
    private void handleEnableNotification(final BluetoothDevice device, final HONBleRequest bleRequest) {
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "handleEnableNotification gatt  is null wrong reuest device is not connected");
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
            HONLogger.debugLog(TAG, "handleEnableNotification() - device ==> " + device);

            // The descriptor is found by three UUIDs from the request: service, characteristic and
            // descriptor.
            BluetoothGattDescriptor descriptor = mBleService.getGattDescriptor(gatt, bleRequest.getServiceUuid(),
                    bleRequest.getCharacteristicUuid(), bleRequest.getDescriptorUuid());
            // The latch is replaced before the read, so callbackDone in the failure branch
            // releases this request's latch.
            resetLatch();
            // All four notification message types start by reading the descriptor. A
            // missing descriptor and a refused read are both reported with code 129.
            if (descriptor == null || !gatt.readDescriptor(descriptor)) {
                HONLogger.errorLog(TAG, "handleEnableNotification gattDescriptor is null  ");
                mBleService.mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mBleService.mHWProfileListener) {
                            listener.onBleError(device, "ENABLE NOTIFICATION" + " FAILED" + "/readDescriptor failed",
                                    129
                            );
                        }
                    }
                });
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
                return;
            }
        } else
            HONLogger.errorLog(TAG, "handleEnableNotification device || bleRequest is null");
    }

    /**
     * Package-private, so it can also be called outside handleMessage. It neither dequeues nor
     * touches the latch. A device with no GATT handle is left as it is.
     */
    void handleDisconnect(BluetoothDevice device, boolean isCloseGatt) {
        if (device == null) {
            HONLogger.errorLog(TAG, "handleDisconnect device is null");
        } else {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt != null) {
                // close runs only after disconnect, and only when the caller asks for it.
                gatt.disconnect();
                if (isCloseGatt)
                    gatt.close();
            }
        }
    }

    /**
     * Requests the MTU size carried by the request. A refused call dequeues and moves on without
     * telling listeners.
     */
    private void handleConfigureMTU(final BluetoothDevice device, final HONBleRequest bleRequest) {
        HONLogger.debugLog(TAG, "handleConfigureMTU() - device ==> " + device);
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "handleConfigureMTU gatt  is null wrong request device is not connected");
                // This return neither dequeues nor releases the latch, so the request stays at the
                // head until the 2000 ms wait in handleMessage runs out and removes it.
                return;
            }
            resetLatch();
            // An accepted request leaves the request queued, and handleMessage waits for the latch
            // to be released.
            boolean result = gatt.requestMtu(bleRequest.getMtu());
            if (!result) {
                HONLogger.errorLog(TAG, "handleConfigureMTU failure  ");
                mBleService.deQueueCurrentRequest(device, bleRequest);
                callbackDone();
                processNextRequest(device);
            }
        } else
            HONLogger.errorLog(TAG, "handleConfigureMTU device || bleRequest is null");
    }

    /**
     * Requests the connection priority carried by the request, then moves straight on to the next
     * request.
     */
    private void handleConfigureConnectionParameters(final BluetoothDevice device, final HONBleRequest bleRequest) {
        HONLogger.debugLog(TAG, "handleConfigureConnectionParameters() - device ==> " + device);
        if (device != null && bleRequest != null) {
            BluetoothGatt gatt = mBleService.getGatt(device);
            if (gatt == null) {
                HONLogger.errorLog(TAG,
                        "handleConfigureConnectionParameters gatt  is null wrong request device is not connected");
                // As with the MTU request, this return leaves the request at the head until the
                // wait in handleMessage times out.
                return;
            }

            // No callback is awaited. The request is dequeued whether the call succeeds or fails.
            boolean result = gatt.requestConnectionPriority(bleRequest.getConnPriority());
            // A refused call is only logged, and listeners are not told.
            if (!result) {
                HONLogger.errorLog(TAG, "handleConfigureConnectionParameters failure  ");
            }
            mBleService.deQueueCurrentRequest(device, bleRequest);
            // The latch is released here, so handleMessage does not wait the full 2000 ms for a
            // callback that this request never awaits.
            callbackDone();
            processNextRequest(device);
        } else
            HONLogger.errorLog(TAG, "handleConfigureConnectionParameters device || bleRequest is null");
    }
}
