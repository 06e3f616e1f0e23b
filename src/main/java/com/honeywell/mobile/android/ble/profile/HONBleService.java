/*
 * Runs a bound Android service that owns the GATT connections to BLE devices and runs each
 * device's requests one at a time. Each public request method builds a HONBleRequest and appends
 * it to that device's LinkedList in mBleRequestDevMap. It passes the request to mRequestDispatcher
 * at once only when the list was empty, so the head of each list is the request in progress. The
 * BluetoothGattCallback posts its work to mResponseHandler, reports the outcome to the registered
 * HONProfileListener objects, removes the finished head and asks the dispatcher for that device's
 * next request. mGattOnDev holds the open BluetoothGatt objects that getGatt and the lookup
 * helpers search. onCreate must build the listener list, dispatcher and handler before any request
 * or callback uses them.
 */
package com.honeywell.mobile.android.ble.profile;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.honeywell.mobile.android.ble.helper.HONLogger;
import com.honeywell.mobile.android.ble.listener.HONProfileListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HONBleService -- main ble service class
 */
public class HONBleService extends Service {

    /**
     * Keys each device to its pending requests in arrival order, and the head is the one already
     * handed to the dispatcher. The synchronized wrapper guards single map calls only, so each
     * check-then-update that spans the map and a device's list is done inside a synchronized
     * (mBleRequestDevMap) block.
     */
    final Map<BluetoothDevice, LinkedList<HONBleRequest>> mBleRequestDevMap = Collections.synchronizedMap(new HashMap<BluetoothDevice, LinkedList<HONBleRequest>>());
    private static final String TAG = "HONBleService";
    /* Request type codes */
    static final byte READ_REQUEST = 1;
    static final byte WRITE_REQUEST = 2;
    static final byte READ_RSSI = 5;
    static final byte ENABLE_NOTIFICATION = 6;
    static final byte DISABLE_NOTIFICATION = 7;
    static final byte ENABLE_INDICATION = 8;
    static final byte DISABLE_INDICATION = 9;
    static final byte CONFIGURE_MTU = 16;
    /**
     * A GATT_DISCONNECT request carries a one-byte value. A first byte of 0x01 tells
     * onConnectionStateChange to close the GATT, and any other value keeps it.
     */
    static final byte GATT_DISCONNECT = 18;
    /**
     * Returned from onBind, so callers in the same process reach this instance through
     * LocalBinder.getService and call the request methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Stays null until onCreate stores a CopyOnWriteArrayList, and onDestroy sets it back to null.
     * The copy-on-write list lets the callback loops iterate while listeners register or
     * unregister without a ConcurrentModificationException.
     */
    List<HONProfileListener> mHWProfileListener = null;
    /* List of BluetoothGatt Per Device*/
    private List<BluetoothGatt> mGattOnDev = new CopyOnWriteArrayList<BluetoothGatt>();
    /* Request Dispatcher Class*/
    private HONRequestDispatcher mRequestDispatcher = null;
    /* Response Handler class */
    HONBleResponseHandler mResponseHandler = null;
    /**
     * Receives the GATT events for every connection opened through connect. Each handler drops
     * events with null arguments, then posts a Runnable to mResponseHandler that informs the
     * listeners. For queued operations that Runnable also removes the finished head request and
     * calls processNextRequest for the same device.
     */
    private final BluetoothGattCallback mBtGattCallback = new BluetoothGattCallback() {
        /*Ble gatt method on ble state change*/
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // A null gatt gives no device to report or clean up, so the event is only logged.
            if (gatt == null) {
                HONLogger.errorLog(TAG, "onConnectionStateChange() --- gatt is null");
                return;
            }
            mResponseHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    HONLogger.debugLog(TAG, "onConnectionStateChange (" + gatt.getDevice().getAddress() + ") -:- " +
                            "status ==> " + status + " -:- newState ==> " + newState);
                    // A gatt with no device cannot be matched to a queue or to a listener call, so
                    // the task ends here.
                    BluetoothDevice bleDevice = gatt.getDevice();
                    if (null == bleDevice)
                        return;
                    // Only a successful connect records the GATT, gives the device a request queue
                    // and starts service discovery. Listeners do not hear onBleConnected here;
                    // they hear it later, from onServicesDiscovered.
                    if ((newState == BluetoothGatt.STATE_CONNECTED) && (status == BluetoothGatt.GATT_SUCCESS)) {
                        if (!mGattOnDev.contains(gatt)) {
                            HONLogger.debugLog(TAG, "onConnectionSateChange -- addGatt");
                            mGattOnDev.add(gatt);

                        }
                        // An existing queue is kept, so requests made before the connection
                        // completed stay queued in their order.
                        if (!mBleRequestDevMap.containsKey(bleDevice)) {
                            LinkedList<HONBleRequest> devQueue = new LinkedList<>();
                            mBleRequestDevMap.put(bleDevice, devQueue);
                        }
                        gatt.discoverServices();
                    }
                    else if (newState == BluetoothGatt.STATE_CONNECTED) {
                        // STATE_CONNECTED with a non-success status is reported as a connection
                        // error that carries the decoded status. In this case neither the GATT nor
                        // a queue is recorded.
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "CONNECTION FAILED/" + decodeStatusCode(status), status);
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        // A disconnect ends any operation in progress, so callbackDone is called
                        // before the device's queue is examined and dropped.
                        mRequestDispatcher.callbackDone();
                        Queue<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                        if (devReqQueue != null) {
                            synchronized (mBleRequestDevMap) {
                                // The GATT is closed and removed unless the head request is a
                                // GATT_DISCONNECT whose flag byte is not 0x01. An empty queue, or
                                // any other head request, also leads to a close. For example,
                                // disconnect(d, true) stores {0x01} and the GATT is closed here,
                                // while disconnect(d, false) stores {0x00} and the GATT stays in
                                // mGattOnDev for a later connect.
                                if (devReqQueue.isEmpty() || (devReqQueue.peek().getReqType() == GATT_DISCONNECT && devReqQueue.peek().getValue()[0] == 0x01) || (!devReqQueue.isEmpty() && devReqQueue.peek().getReqType() != GATT_DISCONNECT)) {
                                    mGattOnDev.remove(gatt);
                                    gatt.close();
                                }
                                // Pending requests are discarded and the map entry removed whether
                                // or not the GATT was kept. Any request made after this starts a
                                // fresh queue.
                                devReqQueue.clear();
                                mBleRequestDevMap.remove(gatt.getDevice());
                            }
                            HONLogger.debugLog(TAG, "onConnectionSateChange -- mBleRequestDevMap.contains===>" + mBleRequestDevMap.containsKey(gatt.getDevice()));
                        } else {
                            // With no queue there is no recorded closeGatt choice, so the GATT is
                            // always closed. That happens, for example, after forceDisconnect
                            // removed the entry.
                            mGattOnDev.remove(gatt);
                            gatt.close();
                        }
                        // Listeners hear onBleDisconnected on both disconnect paths, after the
                        // GATT and queue cleanup above.
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleDisconnected(bleDevice);
                    }
                }
            });
        }

        @Override
		/*Ble gatt method on discovery of gatt services*/
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            HONLogger.errorLog(TAG, "onServicesDiscovered() ---  status=" + status);
            if (gatt == null) {
                HONLogger.errorLog(TAG, "onServicesDiscovered() --- gatt is null");
                return;
            }
            mResponseHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    // A successful discovery is what listeners see as a finished connection. A
                    // failed discovery is reported through onBleError as a connection failure
                    // instead.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleConnected(gatt.getDevice());
                    } else {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "CONNECTION FAILED/discovery failed", status);
                    }
                }
            });
        }

        @Override
		/*Ble gatt method on characteristic change*/
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic) {
            if (gatt == null || characteristic == null) {
                HONLogger.errorLog(TAG, "onCharacteristicChanged() --- gatt  || char is null");
                return;
            }
            // Locks on the callback object itself, so concurrent notifications build and post
            // their characteristic objects one at a time.
            synchronized (this) {
                HONLogger.infoLog(TAG, "onCharacteristicChanged() --- characteristic ====>" + characteristic.getUuid());
                // Builds a separate characteristic from the UUID, properties and permissions, and
                // gives it the value array read while the callback runs. Listeners therefore get
                // this object rather than the one the platform passed in.
                final BluetoothGattCharacteristic myChar = new BluetoothGattCharacteristic(characteristic.getUuid(), characteristic.getProperties(), characteristic.getPermissions());
                myChar.setValue(characteristic.getValue());
                mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        // Notifications are not replies to a queued request, so they neither touch
                        // the request queue nor call the dispatcher.
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleNotification(gatt.getDevice(), myChar);
                    }
                });
            }
        }

        @Override
		/*Ble gatt method on characteristic read*/
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // callbackDone runs before the null check and before posting, so the dispatcher is
            // told the read ended even when the event itself is dropped.
            mRequestDispatcher.callbackDone();
            if (gatt == null || characteristic == null) {
                HONLogger.errorLog(TAG, "onCharacteristicRead() --- gatt  || char is null");
                return;
            }
            HONLogger.debugLog(TAG, "onCharacteristicRead (" + gatt.getDevice().getAddress() + ")" + "status ==> " + status);
            mResponseHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleRead(gatt.getDevice(), characteristic);
                    } else {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "characteristic=" + characteristic.getUuid() + "==> READ REQUEST FAILED/"
                                    + decodeStatusCode(status), status);
                    }
                    // The head of the queue is taken as the read that just finished. It is
                    // removed, and the device's next request is sent under the map lock.
                    LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    if (devReqQueue != null) {
                        synchronized (mBleRequestDevMap) {
                            // An empty queue means the device's requests were already cleared, for
                            // example by a disconnect, so there is nothing to advance.
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            // Stores the same list object again; the removal above has already
                            // changed it in place.
                            mBleRequestDevMap.put(gatt.getDevice(), devReqQueue);
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mRequestDispatcher.callbackDone();
            if (gatt == null || characteristic == null) {
                HONLogger.errorLog(TAG, "onCharacteristicWrite() --- gatt  || char is null");
                return;
            }
            HONLogger.debugLog(TAG, "onCharacteristicWrite (" + gatt.getDevice().getAddress() + ")" + "status ==> " + status);
            mResponseHandler.postTask(new Runnable() {
                @Override
                public void run() {
                    // Listeners hear write results only for characteristics with PROPERTY_WRITE or
                    // PROPERTY_SIGNED_WRITE. For one that allows only write-without-response,
                    // nothing is reported, but the queue below still advances.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE ||
                            (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) == BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            for (HONProfileListener listener : mHWProfileListener)
                                listener.onBleWrite(gatt.getDevice(), characteristic);
                        } else {
                            for (HONProfileListener listener : mHWProfileListener)
                                listener.onBleError(gatt.getDevice(), "characteristic=" + characteristic.getUuid() + "==> WRITE REQUEST FAILED/"
                                        + decodeStatusCode(status), status);
                        }
                    }
                    LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    if (devReqQueue != null) {
                        synchronized (mBleRequestDevMap) {
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            mBleRequestDevMap.put(gatt.getDevice(), devReqQueue);
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            // On this null path callbackDone is called directly. On the normal path it is called
            // inside the posted task, after deciding whether the request continues.
            if (gatt == null || descriptor == null) {
                HONLogger.errorLog(TAG, "onDescriptorRead() --- gatt  || descriptor is null");
                mRequestDispatcher.callbackDone();
                return;
            }
            mResponseHandler.postTask(new Runnable() {
                public void run() {
                    // The queue is gone when the device disconnected before this task ran.
                    Queue<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    // A descriptor read is the first step of a notification request, and a
                    // successful read with such a request at the head leads on to the descriptor
                    // write.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        HONBleRequest bleRequest = devReqQueue == null ? null : devReqQueue.peek();
                        // Here callbackDone is skipped and the request stays at the head, because
                        // the descriptor write started by enableNotification finishes it in
                        // onDescriptorWrite. If that write cannot start, enableNotification
                        // dequeues the request itself.
                        if (bleRequest != null && isNotificationRequest(bleRequest.getReqType())) {
                            enableNotification(gatt.getDevice(), bleRequest);
                            return;
                        }
                    } else {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "descriptor=" + descriptor.getUuid() + "==> " +
                                    "ENABLE NOTIFICATION REQUEST FAILED/read desriptor"
                                    + decodeStatusCode(status), status);
                    }
                    // A failed read, or a successful one whose head is not a notification request,
                    // ends the operation here. The head is removed and the next request sent.
                    mRequestDispatcher.callbackDone();
                    if (devReqQueue != null) {
                        synchronized (mBleRequestDevMap) {
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mRequestDispatcher.callbackDone();
            if (gatt == null || descriptor == null) {
                HONLogger.errorLog(TAG, "onDescriptorWrite() --- gatt  || descriptor is null");
                return;
            }
            mRequestDispatcher.callbackDone();
            mResponseHandler.postTask(new Runnable() {
                public void run() {
                    // A successful descriptor write is not reported to listeners; only failures
                    // are. In both cases the head request is removed and the next one for the
                    // device is sent.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "descriptor=" + descriptor.getUuid() + "==> " +
                                    "ENABLE NOTIFICATION REQUEST FAILED/write desriptor"
                                    + decodeStatusCode(status), status);
                    }
                    LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    if (devReqQueue != null) {
                        synchronized (mBleRequestDevMap) {
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            mBleRequestDevMap.put(gatt.getDevice(), devReqQueue);
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            if (gatt == null) {
                HONLogger.errorLog(TAG, "onMtuChanged() --- gatt   is null");
                return;
            }
            mResponseHandler.postTask(new Runnable() {
                public void run() {
                    // MTU results go to every listener whatever the status, before the queue is
                    // examined.
                    for (HONProfileListener listener : mHWProfileListener)
                        listener.onMtuChanged(gatt.getDevice(), mtu, status);
                    LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    // The queue advances only when its head is a CONFIGURE_MTU request. An MTU
                    // change that was not asked for through configureMTU leaves the current head
                    // and the dispatcher untouched.
                    if (devReqQueue != null && !devReqQueue.isEmpty() && devReqQueue.peek().getReqType() == CONFIGURE_MTU) {
                        mRequestDispatcher.callbackDone();
                        synchronized (mBleRequestDevMap) {
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            mBleRequestDevMap.put(gatt.getDevice(), devReqQueue);
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mRequestDispatcher.callbackDone();
            if (gatt == null) {
                HONLogger.errorLog(TAG, "onReadRemoteRssi() --- gatt   is null");
                return;
            }
            mResponseHandler.postTask(new Runnable() {
                public void run() {
                    // The RSSI value is passed on only on success. A failure gives onBleError with
                    // the decoded status, and the queue advances either way.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleReadRSSI(gatt.getDevice(), rssi);
                    } else {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(gatt.getDevice(), "READ RSSI REQUEST FAILED/"
                                    + decodeStatusCode(status), status);
                    }
                    LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(gatt.getDevice());
                    if (devReqQueue != null) {
                        synchronized (mBleRequestDevMap) {
                            if (devReqQueue.isEmpty())
                                return;
                            devReqQueue.remove();
                            mBleRequestDevMap.put(gatt.getDevice(), devReqQueue);
                            mRequestDispatcher.processNextRequest(gatt.getDevice());
                        }
                    }
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * When Bluetooth is unavailable the service stops itself before start runs. The listener list,
     * dispatcher and response handler then stay null, so the request and registration methods
     * cannot be used on that instance.
     */
    public void onCreate() {
        super.onCreate();
        HONLogger.debugLog(TAG, "onCreate()");
        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager == null) {
            HONLogger.errorLog(TAG, "Unable to initialize BluetoothManager.");
            stopSelf();
            return;
        }
        // The adapter comes from BluetoothAdapter.getDefaultAdapter, and a null result means the
        // hardware has no Bluetooth.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            HONLogger.errorLog(TAG, "onCreate() mBtAdapter is null");
            stopSelf();
            return;
        }
        mHWProfileListener = new CopyOnWriteArrayList<HONProfileListener>();
        start();
    }

    /**
     * Creates and starts the dispatcher, giving it this service, then prepares the response
     * handler. Both must exist before any request method runs or any GATT callback posts a task.
     */
    private void start() {
        HONLogger.debugLog(TAG, "start()");
		/* Create RequestDispatcher*/
        mRequestDispatcher = new HONRequestDispatcher(this);
        mRequestDispatcher.start();
		/* ResponseHandler*/
        mResponseHandler = new HONBleResponseHandler("HONBleResponseHandler");
        mResponseHandler.prepareHandler();
    }

    public boolean onUnbind(Intent intent) {
        HONLogger.infoLog(TAG, "onUnbind Method is called with intent ==> " + intent);
        return super.onUnbind(intent);
    }

    public void onLowMemory() {
        HONLogger.debugLog(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    public void onTrimMemory(int level) {
        HONLogger.debugLog(TAG, "onTrimMemory()");
        super.onTrimMemory(level);
    }

    /**
     * Closes all connections first through onBtOff, while mGattOnDev still exists, then stops the
     * dispatcher and handler and drops the references.
     */
    public void onDestroy() {
        HONLogger.debugLog(TAG, "onDestroy()");
        super.onDestroy();
        onBtOff();
        // Both are null when onCreate stopped early for want of Bluetooth.
        if (mRequestDispatcher != null)
            mRequestDispatcher.stop();
        if (mResponseHandler != null)
            mResponseHandler.quit();
        mRequestDispatcher = null;
        mGattOnDev = null;
        mHWProfileListener = null;
        mResponseHandler = null;
    }

    /**
     * Disconnects and closes every tracked GATT and forgets all queued requests, without any call
     * to the listeners.
     */
    public void onBtOff() {
        HONLogger.debugLog(TAG, "onBtOff()");
        try {
            for (BluetoothGatt gatt : mGattOnDev) {
                gatt.disconnect();
                gatt.close();
            }
        } catch (Exception e) {
            HONLogger.errorLog(TAG, e.getMessage());

        } finally {
            // The finally block empties the list even if a disconnect or close throws.
            mGattOnDev.clear();
        }
        // Queues are cleared after the GATTs, so later callbacks for these devices find no queue
        // to advance.
        mBleRequestDevMap.clear();
    }


	/* APIs for interactions */

    public class LocalBinder extends Binder {
        public HONBleService getService() {
            return HONBleService.this;
        }
    }

    /** Register for profile service listener.
     * @param listener
     */
    public void registerProfileListener(final HONProfileListener listener) {
        // A listener already registered is not added again, so each listener is called once per
        // event.
        if (!mHWProfileListener.contains(listener))
            mHWProfileListener.add(listener);
    }

    /**
     * Unregister profile service listener
     * @param listener
     */
    public void unregisterProfileListener(final HONProfileListener listener) {
        mHWProfileListener.remove(listener);
    }

    /**
     * Initiate a connection to a BLE device.
     *
     * @param device       BluetoothDevice object (device instance)
     * @param autoConnect  boolean for auto-connected .
     */
    public void connect(BluetoothDevice device, boolean autoConnect) {
        HONLogger.debugLog(TAG, "connect()");
        // Looks for a GATT already tracked for this device, which may be one kept by
        // disconnect(device, false).
        BluetoothGatt bleGatt = getGatt(device);
        // An existing GATT is reused only for auto-connect; a direct connect closes a GATT kept
        // from an earlier disconnect and opens a new one with connectGatt.
        if (bleGatt != null && autoConnect) {
            HONLogger.debugLog(TAG, "connect() is auto connect");
            bleGatt.connect();
        } else {
            HONLogger.debugLog(TAG, "connect() direct connect");
            if (bleGatt != null) {
                mGattOnDev.remove(bleGatt);
                bleGatt.close();
            }
            // connectGatt sends all events for this connection to mBtGattCallback. The new GATT is
            // tracked at once, before the connection completes, so getGatt finds it for later
            // calls.
            bleGatt = device.connectGatt(this, autoConnect, mBtGattCallback);
            if (!mGattOnDev.contains(bleGatt))
                mGattOnDev.add(bleGatt);
        }
    }

    /** Disconnect an existing connection or cancel a pending connection.
     *  Disconnection is asynchronous function as a parameter onConnectionStateChange()
     *  is called to notify that the device has been disconnected.
     *
     * @param device       BluetoothDevice object (device instance)
     *
     * @param closeGatt    true to close the GATT after disconnecting, false to keep it.
     *
     */
    public synchronized void disconnect(final BluetoothDevice device, boolean closeGatt) {
        // The single flag byte records the closeGatt choice: 0x01 when set, else 0x00. The
        // disconnect handling in onConnectionStateChange reads it from the request at the head of
        // the queue.
        byte[] value = {0x00};
        if(closeGatt)
            value[0]=0x01;
        HONBleRequest bleRequest = new HONBleRequest.Builder().setReqType(GATT_DISCONNECT).setDevice(device
        ).setValue(value).build();

        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(device);
            // A device with no queue gets a new list, and the list becomes its map entry only
            // through the put below.
            if (devRequestQueue == null) {
                devRequestQueue = new LinkedList<HONBleRequest>();
            }
            HONLogger.debugLog(TAG, "disconnect() - devRequestQueue.size() ==> " + devRequestQueue.size());
            // Only a request that reaches an empty queue is sent now. Otherwise it waits until the
            // requests ahead of it finish and processNextRequest sends it.
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            // The request is appended after sending, so while it is in progress it sits at the
            // head where the callbacks look for it.
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(device, devRequestQueue);
        }
    }

    /**
     * Force disconnection for a particular device
     * @param device    BluetoothDevice object (device instance)
     */
    public void forceDisconnect(BluetoothDevice device) {
        // Pending requests are dropped and the map entry removed before the dispatcher
        // disconnects. onConnectionStateChange then finds no queue and always closes the GATT.
        final Queue<HONBleRequest> devReqQueue = mBleRequestDevMap.get(device);
        if (devReqQueue != null)
            devReqQueue.clear();
        mBleRequestDevMap.remove(device);
        mRequestDispatcher.handleDisconnect(device, true);
    }

    /** Read remote Received Signal Strength Indication(RSSI) for the associated Bluetooth LE device
     *  If the read request is initiated then onBleReadRSSI() of
     *	HONProfileListener is called with rssi value of current on going connection.
     *
     * @param device       BluetoothDevice object (device instance)
     */
    public boolean readRSSI(final BluetoothDevice device) {
        // Uses the same queue-or-send pattern as the other request methods: the request is sent
        // only when the queue was empty, then appended.
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(device);
            if (devRequestQueue == null) {
                devRequestQueue = new LinkedList<HONBleRequest>();
            }
            HONLogger.debugLog(TAG, "readRSSI() - devRequestQueue.size() ==> " + devRequestQueue.size());
            HONBleRequest bleRequest = new HONBleRequest.Builder().setDevice(device).setReqType(READ_RSSI).build();
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(device, devRequestQueue);
            // Always returns true, because the request is only queued. The result arrives later
            // through onBleReadRSSI or onBleError.
            return true;
        }
    }

    /** Retrieve the value of a specific characteristic,
     *  This operation is initiated asynchronously and the result will be reported back by
     *  onBleRead() of HONProfileListener
     *
     * @param bleDevice    BluetoothDevice object (device instance)
     * @param serviceUUid  ParcelUuid of service
     * @param charUUid     ParcelUuid of characteristic
     */
    public boolean readRequest(final BluetoothDevice bleDevice, final ParcelUuid serviceUUid, final ParcelUuid charUUid) {
        // serviceUUid and charUUid must be non-null, as toString is called on both here before any
        // queueing.
        HONLogger.debugLog(TAG, "readRequest() - device ==> " + bleDevice + "service ===>" + serviceUUid.toString()
                + "characteristic ===>" + charUUid.toString());
        // The queue is read under the map lock; a new list is only stored in the map by the put
        // below.
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(bleDevice);
            if (devRequestQueue == null)
                devRequestQueue = new LinkedList<HONBleRequest>();
            HONLogger.debugLog(TAG, "readRequest() - devRequestQueue.size() ==> " + devRequestQueue.size());
            HONBleRequest bleRequest = new HONBleRequest.Builder().setReqType(READ_REQUEST).setDevice(bleDevice
            ).setServiceUuid(serviceUUid).setCharacteristicUuid(charUUid).build();
            // For example, with a write still pending the queue holds one entry, so this read is
            // only appended and is sent after onCharacteristicWrite removes the write.
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(bleDevice, devRequestQueue);
            return true;
        }
    }


    /** Write a specific characteristic value to the device
     * @param bleDevice         BluetoothDevice object (device instance)
     * @param serviceUUid       ParcelUuid of service
     * @param charUUid          ParcelUuid of characteristic
     * @param value             byte array
     * @param writeType        {@link BluetoothGattCharacteristic#WRITE_TYPE_DEFAULT}
     *                         or  {@link BluetoothGattCharacteristic#WRITE_TYPE_NO_RESPONSE}
     */
    public boolean writeRequest(final BluetoothDevice bleDevice, final ParcelUuid serviceUUid, final ParcelUuid charUUid, final byte[] value, final int writeType) {
        HONLogger.debugLog(TAG, "writeRequest() - device ==> " + bleDevice + "service ===>" + serviceUUid.toString()
                + "characteristic ===>" + charUUid.toString());
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(bleDevice);
            if (devRequestQueue == null)
                devRequestQueue = new LinkedList<HONBleRequest>();
            // The write type passed in is stored in the request along with the value, and the
            // request is not checked against the characteristic's properties here.
            HONBleRequest bleRequest = new HONBleRequest.Builder().setReqType(WRITE_REQUEST).setDevice(bleDevice
            ).setServiceUuid(serviceUUid).setCharacteristicUuid(charUUid).setValue(value).setWriteType(writeType).build();
            HONLogger.debugLog(TAG, "writeRequest() - devRequestQueue====>" + devRequestQueue.size());
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(bleDevice, devRequestQueue);
            // Always returns true. Success or failure comes later through onBleWrite or
            // onBleError, and only for characteristics with PROPERTY_WRITE or
            // PROPERTY_SIGNED_WRITE.
            return true;
        }
    }

    /** Subscribe or unsubscribe to a characteristic notification. To be notified of characteristic value changes, an application should first call this
     *  routine to register for the desired notifications. After setting the notification, any characteristic changes are reported through
     *	onBleNotification().
     *
     * @param bleDevice     BluetoothDevice object (device instance)
     * @param isChecked     flag subscribed(true)/unsubscribed(false)
     * @param serviceUUid   ParcelUuid of service
     * @param charUUid      ParcelUuid of characteristic
     * @param descrUUID     ParcelUuid of characteristic descriptor
     */
    public boolean enableNotification(final BluetoothDevice bleDevice, final boolean isChecked, final ParcelUuid serviceUUid
            , final ParcelUuid charUUid, final ParcelUuid descrUUID) {
        // serviceUUid, charUUid and descrUUID must all be non-null, since each is turned into a
        // string for the log.
        HONLogger.debugLog(TAG, "enableNotification() - device ==> " + bleDevice + "service ===>" + serviceUUid.toString() + "characteristic ===>" + charUUid.toString()
                + "descriptor ===>" + descrUUID.toString());
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(bleDevice);
            if (devRequestQueue == null)
                devRequestQueue = new LinkedList<HONBleRequest>();
            HONLogger.debugLog(TAG, "enableNotification() - devRequestQueue.size() ==> " + devRequestQueue.size());
            // The characteristic is looked up from the device's discovered services; one that is
            // not found there is reported like one without notify or indicate.
            BluetoothGatt bleGatt = getGatt(bleDevice);
            BluetoothGattCharacteristic bleChar = getGattCharacteristic(bleGatt, serviceUUid, charUUid);
            HONBleRequest bleRequest;
            // NOTIFY is checked before INDICATE, so a characteristic that supports both gets a
            // notification request. isChecked then chooses the enable or the disable type.
            if (bleChar != null && (bleChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                HONLogger.debugLog(TAG, "PROPERTY_NOTIFY");
                bleRequest = new HONBleRequest.Builder().setReqType(isChecked ? ENABLE_NOTIFICATION : DISABLE_NOTIFICATION).setDevice(bleDevice
                ).setServiceUuid(serviceUUid).setCharacteristicUuid(charUUid).setDescriptorUuid(descrUUID).build();
            } else if (bleChar != null && (bleChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                HONLogger.debugLog(TAG, "PROPERTY_INDICATE");
                bleRequest = new HONBleRequest.Builder().setReqType(isChecked ? ENABLE_INDICATION : DISABLE_INDICATION).setDevice(bleDevice
                ).setServiceUuid(serviceUUid).setCharacteristicUuid(charUUid).setDescriptorUuid(descrUUID).build();
            } else {
                HONLogger.debugLog(TAG, "PROPERTY_ERROR");
                // A characteristic without NOTIFY or INDICATE, or one not found, is reported
                // through onBleError with GATT_FAILURE in a posted task. Nothing is queued, and
                // the method returns false.
                mResponseHandler.postTask(new Runnable() {
                    @Override
                    public void run() {
                        for (HONProfileListener listener : mHWProfileListener)
                            listener.onBleError(bleDevice, "characteristic=" + charUUid.toString() +
                                    "enableNotification FAILED/does not support Notification", BluetoothGatt.GATT_FAILURE);
                    }
                });
                return false;
            }
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(bleDevice, devRequestQueue);
            return true;
        }
    }

    /**
     * Request a specific Maximum transmission unit (MTU)
     *
     *  A callback onMtuChanged() is triggered as a result of this call, providing the MTU value if outcome is successful.
     *
     * @param bleDevice     BluetoothDevice object (device instance)
     * @param size          new MTU size
     */
    synchronized public boolean configureMTU(final BluetoothDevice bleDevice, final int size) {
        // Android 5.0 is API 21, where BluetoothGatt.requestMtu first appeared, so older versions
        // throw NoSuchMethodError instead of queueing.
        if (Build.VERSION.SDK_INT < 21) {
            throw new NoSuchMethodError("this method is not supported for android version below 5.0");
        }
        HONLogger.debugLog(TAG, "configureMTU() - device ==> " + bleDevice + "size ===>" + size);
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devRequestQueue = mBleRequestDevMap.get(bleDevice);
            if (devRequestQueue == null)
                devRequestQueue = new LinkedList<HONBleRequest>();
            // The requested size is carried in the request. Its result is reported through
            // onMtuChanged, which also advances the queue.
            HONBleRequest bleRequest = new HONBleRequest.Builder().setReqType(CONFIGURE_MTU).setDevice(bleDevice
            ).setMtu(size).build();
            HONLogger.debugLog(TAG, "configureMTU() - devRequestQueue====>" + devRequestQueue.size());
            if (devRequestQueue.isEmpty())
                mRequestDispatcher.sendMessage(bleRequest);
            devRequestQueue.add(bleRequest);
            mBleRequestDevMap.put(bleDevice, devRequestQueue);
            return true;
        }
    }

    /**
     * Configure connection parameters in central mode of operation.
     *
     * @param bleDevice      BluetoothDevice object (device instance)
     * @param connPriority   Connection parameters are updated  {@link BluetoothGatt#CONNECTION_PRIORITY_HIGH}
     *                         or  {@link BluetoothGatt#CONNECTION_PRIORITY_BALANCED} or  {@link BluetoothGatt#CONNECTION_PRIORITY_LOW_POWER}
     *			    Request a connection parameter update.
     */
    synchronized public boolean configureConnectionParameters(final BluetoothDevice bleDevice, final int connPriority) {
        if (Build.VERSION.SDK_INT < 21) {
            throw new NoSuchMethodError("this method is not supported for android version below 5.0");
        }
        // Unlike the other requests this is not queued. The priority request goes straight to the
        // GATT and its boolean result is returned, so it can run while a queued operation is in
        // progress.
        BluetoothGatt bleGatt = getGatt(bleDevice);
        if (bleGatt == null) {
            // No tracked GATT means connect was never called or the GATT was closed, so an
            // IllegalStateException is thrown.
            throw new IllegalStateException("device not connected !!!!");
        }
        return bleGatt.requestConnectionPriority(connPriority);
    }

    /**
     * dequeue the current request
     */
    void deQueueCurrentRequest(final BluetoothDevice bleDevice,final HONBleRequest bleRequest ) {
        // Removes the given request object wherever it is in the list, not only at the head.
        // LinkedList.remove(Object) drops the first element equal to it.
        synchronized (mBleRequestDevMap) {
            LinkedList<HONBleRequest> devReqQueue = mBleRequestDevMap.get(bleDevice);
            if (devReqQueue != null && !devReqQueue.isEmpty()) {
                devReqQueue.remove(bleRequest);
                mBleRequestDevMap.put(bleDevice,devReqQueue);
            }
        }
    }

    /**
     * This method is used for enabling notification on receiving a successful callback of readDescriptor.
     * @param bleDevice
     * @param bleRequest
     */
    private void enableNotification(final BluetoothDevice bleDevice,
                                    final HONBleRequest bleRequest) {
        if (bleDevice == null || bleRequest == null) {
            HONLogger.errorLog(TAG, "enableNotification device || bleRequest is null");
            return;
        }
        BluetoothGatt bleGatt = getGatt(bleDevice);
        if (bleGatt == null) {
            HONLogger.errorLog(TAG, "enableNotification gatt  is null wrong reuest device is not connected");
            return;
        }
        HONLogger.debugLog(TAG, "enableNotification() - device ==> " + bleDevice + "bleRequest.Type ===>"
                + bleRequest.getReqType());
        // The characteristic and descriptor are looked up again from the request's UUIDs in the
        // device's discovered services.
        BluetoothGattCharacteristic bleChar = getGattCharacteristic(bleGatt, bleRequest.getServiceUuid(), bleRequest.getCharacteristicUuid());
        BluetoothGattDescriptor descriptor = getGattDescriptor(bleGatt, bleRequest.getServiceUuid(), bleRequest.getCharacteristicUuid(), bleRequest.getDescriptorUuid());
        if (bleChar == null || descriptor == null) {
            return;
        }
        // The request type decides both the local notification switch and the value written to the
        // descriptor.
        switch (bleRequest.getReqType()) {
            case ENABLE_NOTIFICATION:
                bleGatt.setCharacteristicNotification(bleChar, true);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                break;
            case DISABLE_NOTIFICATION:
            // Both disable types write DISABLE_NOTIFICATION_VALUE, which turns off notification
            // and indication alike.
            case DISABLE_INDICATION:
                bleGatt.setCharacteristicNotification(bleChar, false);
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                break;
            case ENABLE_INDICATION:
                bleGatt.setCharacteristicNotification(bleChar, true);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                break;
            // Other request types keep the descriptor value it already had, and that value is
            // written below.
            default:
                break;
        }
        // If the descriptor write cannot start, no onDescriptorWrite will follow, so the failed
        // request is dropped and the dispatcher is released and moved on here.
        if (!bleGatt.writeDescriptor(descriptor)) {
            deQueueCurrentRequest(bleDevice, bleRequest);
            mRequestDispatcher.callbackDone();
            mRequestDispatcher.processNextRequest(bleDevice);
        }
    }

    /**
     * This method will provide the BluetoothGatt Instance.
     *
     * @param device
     */
    BluetoothGatt getGatt(final BluetoothDevice device) {
        // A linear search that returns the first tracked GATT whose device equals the argument, or
        // null. A GATT already closed and removed from the list is never returned.
        for (BluetoothGatt gatt : mGattOnDev) {
            if (gatt.getDevice().equals(device))
                return gatt;
        }
        return null;
    }

    /**
     * This method will provide the BluetoothGatt Service.
     *
     * @param gatt
     * @param serviceUuid
     */
    BluetoothGattService getGattService(BluetoothGatt gatt,ParcelUuid serviceUuid) {
        // A null gatt gives null, which lets the lookups below chain without their own null checks
        // on it.
        if(gatt !=null)
            return gatt.getService(serviceUuid.getUuid());
        return null;
    }


    /**
     * This method will provide the BluetoothGatt Characteristic.
     * @param gatt
     * @param serviceUuid
     * @param charUuid
     */
    BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt,ParcelUuid serviceUuid, ParcelUuid charUuid) {
        BluetoothGattService bleGattService = getGattService(gatt,serviceUuid);
        // A missing service or a missing characteristic both give null, so callers cannot tell the
        // two apart.
        if (bleGattService != null)
            return bleGattService.getCharacteristic(charUuid.getUuid());
        return null;

    }

    BluetoothGattDescriptor getGattDescriptor(BluetoothGatt gatt,ParcelUuid serviceUuid, ParcelUuid charUUid,
                                                      ParcelUuid descriptorUuid) {
        BluetoothGattService bleService = getGattService(gatt,serviceUuid);
        if (bleService != null) {
            // The service found above is only a presence check; getGattCharacteristic looks the
            // service up again itself.
            BluetoothGattCharacteristic bleChar = getGattCharacteristic(gatt,serviceUuid, charUUid);
            if (bleChar != null) {
                return bleChar.getDescriptor(descriptorUuid.getUuid());
            }
        }
        return null;
    }

    /**
     * This method will check for notification request from request queue.
     * @param requestType
     */
    private boolean isNotificationRequest(byte requestType) {
        // Selects the four request types that go through the descriptor read and write steps in
        // the GATT callbacks.
        return (requestType == ENABLE_NOTIFICATION || requestType == DISABLE_NOTIFICATION
                || requestType == ENABLE_INDICATION || requestType == DISABLE_INDICATION);
    }

    /**
     * This method will provide a readable name for a GATT status code.
     * @param errorCode
     */
    String decodeStatusCode(int errorCode) {

        String errorMsg = "UNKOWN ERROR";

        // Maps a GATT status to a readable name; unlisted codes give UNKOWN ERROR.
        switch (errorCode) {

            // Codes 0x01 to 0x11 are ATT error codes. For example, status 0x05 returns
            // INSUFFICIENT_AUTHENTICATION.
            case 0x01:
                errorMsg = "INVALID_HANDLE";
                break;

            case 0x02:
                errorMsg = "READ_NOT_PERMIT";
                break;

            case 0x03:
                errorMsg = "WRITE_NOT_PERMIT";
                break;

            case 0x04:
                errorMsg = "INVALID_PDU";
                break;

            case 0x05:
                errorMsg = "INSUFFICIENT_AUTHENTICATION";
                break;

            case 0x06:
                errorMsg = "REQUEST_NOT_SUPPORTED";
                break;

            case 0x07:

                errorMsg = "INVALID_OFFSET";
                break;

            case 0x08:
                errorMsg = "INSUFFICIENT_AUTHORIZATION";
                break;

            case 0x09:
                errorMsg = "PREPARE_Q_FULL";
                break;

            case 0x0A:
                errorMsg = "NOT FOUND";
                break;

            case 0x0B:
                errorMsg = "NOT_LONG";
                break;

            case 0x0C:
                errorMsg = "INSUFFICIENT_KEY_SIZE";
                break;

            case 0x0D:
                errorMsg = "INVALID_LENGTH";
                break;

            case 0x0E:
                errorMsg = "UNLIKELY ERROR";
                break;

            case 0x0F:
                errorMsg = "INSUFFICIENT_ENCRYPTION";
                break;

            case 0x10:
                errorMsg = "UNSUPPORTED GROUP REQUEST TYPE";
                break;

            case 0x11:
                errorMsg = "INSUFFICIENT_RESOURCE";
                break;

            // Codes from 0x81 upward are Android stack statuses, and 0x101 is
            // BluetoothGatt.GATT_FAILURE. The cases are not in numeric order, but each code
            // appears once.
            case 0x81:
                errorMsg = "INTERNAL_ERROR";
                break;

            case 0x82:
                errorMsg = "WRONG_STATE";
                break;

            case 0x84:
                errorMsg = "BUSY";
                break;

            case 0x87:
                errorMsg = "ILLEGAL_PARAMETER";
                break;

            case 0x101:
                errorMsg = "GATT FAILURE";
                break;

            case 0x88:
                errorMsg = "PENDING";
                break;

            case 0x89:
                errorMsg = "AUTH_FAIL";
                break;

            case 0x8F:
                errorMsg = "CONNECTION_CONGESTED";
                break;

            case 0x8B:
                errorMsg = "INVALID_CONFIGURATION";
                break;

            // Any code without a case, such as 0x85, falls here and gives the same text as the
            // initial value.
            default:
                errorMsg = "UNKOWN ERROR";
                break;
        }

        return errorMsg;

    }

}
