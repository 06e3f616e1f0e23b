/*
 * Singleton front end for Bluetooth LE that binds two in-app services, HONScannerService and
 * HONBleService, and forwards scan, connection and GATT requests to them. Construction registers
 * an adapter-state receiver and either binds the scanner at once or enables the adapter and lets
 * the receiver bind it on STATE_ON. Once the scanner connects it binds the BLE service in CENTERAL
 * mode. Tasks posted to the mRequestHandler worker thread block on mServiceBinding until wakeupAll
 * signals a service connection. Requests posted to mCallOutHandler are dropped if their service is
 * not bound yet. Read, write and configure calls run on the caller's thread after checking the
 * GATT connection state through BluetoothManager.
 */
package com.honeywell.mobile.android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.honeywell.mobile.android.ble.helper.HONLogger;
import com.honeywell.mobile.android.ble.listener.HONProfileListener;
import com.honeywell.mobile.android.ble.listener.HONScanListener;
import com.honeywell.mobile.android.ble.profile.HONBleResponseHandler;
import com.honeywell.mobile.android.ble.profile.HONBleService;
import com.honeywell.mobile.android.ble.scanner.HONScanFilter;
import com.honeywell.mobile.android.ble.scanner.HONScanSettings;
import com.honeywell.mobile.android.ble.scanner.HONScannerService;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HONBleManager implements Closeable {
    private static final String TAG="HONBleManager";

    /**
     * The levels are single-bit flags (1, 2, 4, 8, 16), so several can be ORed into one byte; N is
     * the empty set.
     */
    public static final byte DEBUG_LEVEL_N = 0x00;
    public static final byte DEBUG_LEVEL_E = 0x01;
    public static final byte DEBUG_LEVEL_W = 0x02;
    public static final byte DEBUG_LEVEL_I = 0x04;
    public static final byte DEBUG_LEVEL_D = 0x08;
    public static byte DEBUG_LEVEL_V = 0x10;
    public static byte mDebugLevel;

    /**
     * The mode decides whether the scanner's connection callback goes on to bind the BLE service
     * (CENTERAL) or only wakes waiters (OBSERVER). It also ends the registerProfileListener wait
     * loop.
     */
    public enum MODE {
        CENTERAL,
        OBSERVER
    }

    /**
     * Set by getInstance and cleared by close, so a getInstance call after close builds a new
     * manager.
     */
    private static HONBleManager mSelf = null;

    /**
     * The adapter state drives binding. STATE_ON binds the scanner, which covers the case where
     * ensureBtSupported only asked for enable(). STATE_OFF unbinds the scanner and notifies the
     * BLE service. The transitional TURNING states are ignored.
     */
    private final BroadcastReceiver mBtStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, ERROR is the default, and it matches neither branch, so
                // the broadcast is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                HONLogger.debugLog( TAG,"BluetoothAdapter.ACTION_STATE_CHANGEDstate is ====>"+state);
                if (state == BluetoothAdapter.STATE_ON) {
                    bindHWScanner();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    unbindHWScanner();
                    if (null != mHWBleService) {
                        mHWBleService.onBtOff();
                    }
                }
            }
        }
    };


    /**
     * The lock guards the condition that worker-thread tasks wait on until a service connection
     * callback calls wakeupAll.
     */
    private final Lock mLock = new ReentrantLock ();
    private final Condition mServiceBinding = mLock.newCondition ();

    private Context                 mContext = null;
    private BluetoothAdapter        mBtAdapter = null;

    private BluetoothManager        mBtManager = null;
    private HONBleService      mHWBleService = null;
    private HONBleResponseHandler   mRequestHandler = null;
    private MODE                    mOperatingMode = MODE.CENTERAL;

    /**
     * Last step of the binding chain. Once the BLE service is stored, every waiter is woken.
     * onServiceDisconnected only logs, so mHWBleService keeps its reference until unbindHWBle
     * clears it.
     */
    private ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            HONLogger.debugLog(TAG,"BLEService onServiceConnected");
            // The cast holds because queryIntent only resolves to a service in this app's own
            // package, whose binder is a HONBleService.LocalBinder.
            mHWBleService = ((HONBleService.LocalBinder) service).getService();
            HONLogger.debugLog(TAG,"BLEService onServiceConnected mHWBleService="+mHWBleService);
            wakeupAll();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            HONLogger.debugLog(TAG,"BLEService onServiceConnected");
        }
    };

    private HONScannerService   mHWScannerService = null;
    /**
     * Second step of the chain, reached after bindHWScanner. In CENTERAL mode it starts the third
     * step instead of waking waiters. So a scan waiting in startBleScan resumes only after the BLE
     * service has also connected.
     */
    private ServiceConnection mScannerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            HONLogger.debugLog(TAG,"Scanner onServiceConnected");
            mHWScannerService = ((HONScannerService.LocalBinder) service).getService();
            if (null == mHWBleService && MODE.CENTERAL == mOperatingMode)
                bindHWBle();
            else
                wakeupAll();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            HONLogger.debugLog(TAG,"Scanner onServiceConnected");
        }
    };

    /**
     * Handler() binds to the Looper of the thread that constructs the manager, so that thread must
     * have a Looper. Connect, disconnect and stop requests run there, separately from the
     * mRequestHandler worker.
     */
    private Handler mCallOutHandler = new Handler();

    /**
     * The order matters. The worker thread must exist before close() in the catch can quit it. The
     * receiver must be registered before ensureBtSupported calls enable(), or the STATE_ON
     * broadcast that binds the scanner would be missed.
     */
    private HONBleManager(final Context context) throws BtNotSupportedException {
        super();
        HONLogger.debugLog( TAG,"HWBleManager()");

        mRequestHandler = new HONBleResponseHandler(HONBleManager.class.getSimpleName());
        mRequestHandler.prepareHandler();

        this.mContext = context;
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter ();
        this.mBtManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        registerBtStateChange();
        try {
            ensureBtSupported();
        } catch (BtNotSupportedException e) {
            // No instance is kept, so it is closed here, releasing the receiver and the worker
            // thread.
            close();
            throw e;
        }
    }

    /**
     * The method is synchronized, so concurrent first calls build a single manager. Only the first
     * caller's context is used, and later contexts are ignored. If the constructor throws, mSelf
     * stays null and the next call tries again.
     */
    public static synchronized HONBleManager getInstance(final Context context) throws Exception{
        HONLogger.debugLog(TAG,"getManager()");
        if (null == context)
            throw new IllegalArgumentException("context is null");
        if (null == mSelf) {
            mSelf = new HONBleManager(context);
        }
        return mSelf;
    }


    /**
     * The checks run in order: adapter present, then API level 18 or higher with the BLE feature,
     * then the BluetoothManager. If the adapter is off, enable() is asynchronous and the receiver
     * binds the scanner later. Otherwise the scanner is bound at once. The method is public, so
     * calling it again on an enabled adapter issues another bindService.
     */
    public void ensureBtSupported() throws BtNotSupportedException {
        if (mBtAdapter == null)
            throw new BtNotSupportedException("Bluetooth not supported by this device");

        if (Build.VERSION.SDK_INT < 18 || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            throw new BtNotSupportedException("Bluetooth LE not supported by this device");

        if (mBtManager == null){
            HONLogger.errorLog( TAG,"Unable to initialize BluetoothManager");
            throw new BtNotSupportedException("Unable to initialize BluetoothManager");
        }

        if (!mBtAdapter.isEnabled())
            mBtAdapter.enable();
        else
            bindHWScanner();
    }

    private void registerBtStateChange(){
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBtStateReceiver, filter);
    }


    /**
     * Turns the implicit action intent into an explicit one, because bindService rejects implicit
     * service intents from API 21 on. It takes the first matching service owned by this app's
     * package and returns null if there is none.
     */
    private Intent queryIntent(final Context context, final Intent intent) {

        final PackageManager pm = context.getPackageManager();

        final List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        if (null == services)
            return null;

        for (int index = 0; index < services.size(); ++index) {
            final ResolveInfo si = services.get(index);
            // The match is on the owning application's package, but the ComponentName is built
            // from the service's own package and class name.
            if (si.serviceInfo.applicationInfo.packageName.equals(context.getApplicationInfo().packageName)) {
                final String packageName = si.serviceInfo.packageName;
                final String className = si.serviceInfo.name;
                final ComponentName cn = new ComponentName(packageName, className);
                final Intent explicitIntent = new Intent(intent);
                explicitIntent.setComponent(cn);
                return explicitIntent;
            }
        }

        return null;
    }

    /**
     * The action is the service's class name, so the manifest must declare an intent filter with
     * that action. Otherwise an IllegalAccessError is thrown, and since that is an Error, catch
     * (Exception) blocks do not catch it.
     */
    private void bindHWScanner() {

        HONLogger.debugLog( TAG,"bindHWScanner() ");
        final String serviceName = HONScannerService.class.getName();
        final Intent bindIntent = queryIntent(mContext, new Intent(serviceName));

        HONLogger.debugLog( TAG,"bindHWScanner() mContext="+mContext);
        HONLogger.debugLog( TAG,"bindHWScanner() bindIntent="+bindIntent);

        if (null == bindIntent){
            throw new java.lang.IllegalAccessError("HONScannerService is not defined in Manifest.xml");
        }
        // BIND_AUTO_CREATE creates the service if needed. The result arrives later through
        // mScannerServiceConnection on the main thread, not on return from this call.
        mContext.bindService(bindIntent, mScannerServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * When nothing is bound it only wakes waiters so they re-check their loop conditions. A
     * startBleScan waiter finds the scanner still null and waits again.
     */
    private void unbindHWScanner() {
        HONLogger.debugLog( TAG,"unbindHWScanner() ");
        if (null != mHWScannerService) {
            try {
                final String serviceName = HONScannerService.class.getName();
                final Intent bindIntent = queryIntent(mContext, new Intent(serviceName));
                mContext.unbindService(mScannerServiceConnection);
                mContext.stopService(bindIntent);
                // The field is cleared only after both calls succeed. If one of them throws, the
                // exception is only logged and the reference stays set.
                mHWScannerService = null;
            } catch (Exception e) {
                if (HONLogger.WARN) e.printStackTrace();
            }
        } else
            wakeupAll();
    }

    /**
     * Mirrors bindHWScanner for the BLE service. It is reached only from the scanner's connection
     * callback in CENTERAL mode.
     */
    private void bindHWBle() {

        HONLogger.debugLog( TAG,"bindHWBle() ");
        final String serviceName = HONBleService.class.getName();
        final Intent bindIntent = queryIntent(mContext, new Intent(serviceName));
        if (null == bindIntent){
            throw new java.lang.IllegalAccessError("HONBleService is not defined in Manifest.xml");
        }
        mContext.bindService(bindIntent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindHWBle() {
        HONLogger.debugLog( TAG,"unbindHWBle() ");
        if (null != mHWBleService) {
            try {
                final String serviceName = HONBleService.class.getName();
                final Intent bindIntent = queryIntent(mContext, new Intent(serviceName));
                mContext.unbindService(mBleServiceConnection);
                mContext.stopService(bindIntent);
                mHWBleService = null;
            } catch (Exception e) {
                if (HONLogger.WARN) e.printStackTrace();
            }
        } else
            wakeupAll();
    }

    @Override
    public void close() {
        unbindHWBle();
        unbindHWScanner();
        mContext.unregisterReceiver(mBtStateReceiver);
        mRequestHandler.quit();
        mRequestHandler = null;
        mSelf = null;
    }

    /**
     * Condition.signalAll requires the lock to be held, which is why it runs between lock and
     * unlock.
     */
    private void wakeupAll() {
        mLock.lock();
        try {
            mServiceBinding.signalAll();
        } catch (Exception e) {
            if (HONLogger.WARN) e.printStackTrace();
            mLock.unlock();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The mode is read in the scanner's onServiceConnected callback. For it to decide whether the
     * BLE service gets bound, it must be set before that callback runs.
     */
    public void setOperatingMode(final HONBleManager.MODE mode) {
        mOperatingMode = mode;
    }

    /**
     * Scans with no filters and default settings.
     */
    public void startBleScan(final HONScanListener listener) throws Exception {

        HONLogger.debugLog(TAG, "HwBleManager startScan -- default");
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        startBleScan(null, new HONScanSettings.Builder().build(), listener);
    }

    /**
     * Unlike the one-argument form, filters must be non-null here.
     */
    public void startBleScan(final List<HONScanFilter> filters, final HONScanListener listener)throws Exception {

        HONLogger.debugLog(TAG, "HwBleManager startScan -- with filters");
        if (listener == null || filters == null) {
            throw new IllegalArgumentException("listener or filter is null");
        }
        startBleScan(filters, new HONScanSettings.Builder().build(),listener);
    }

    /**
     * Validation happens on the caller's thread. The scan itself is posted to the worker thread,
     * so the caller never blocks waiting for the scanner to bind. Filters may be null.
     */
    public void startBleScan(final List<HONScanFilter> filters, final HONScanSettings settings, final HONScanListener listener)throws Exception {

       HONLogger.debugLog( TAG,"HwBleManager startScan -- with filters and settings");

       if (settings == null || listener == null) {
            throw new IllegalArgumentException("settings or listener is null");
       }
       mRequestHandler.postTask(new Runnable() {
            @Override
           public synchronized void run() {
                if (null != mHWScannerService)
                    mHWScannerService.startScan(filters, settings, listener);
                else {
                    mLock.lock();
                    HONLogger.debugLog( TAG,"HwBleManager startScan --wait");
                    try {
                        // block the worker thread until the scanner service is bound
                        while (null == mHWScannerService){
                            mServiceBinding.await();
                        }
                    } catch (final InterruptedException e) {
                        if (HONLogger.WARN) e.printStackTrace();
                    } finally {
                        mLock.unlock();
                    }
                    // If the worker was interrupted, this line is reached without the loop
                    // condition having been satisfied.
                    HONLogger.debugLog( TAG,"HwBleManager startScan -- with filters and settings");
                    mHWScannerService.startScan(filters, settings, listener);
                }
           }
       });
    }

    /**
     * Runs on the call-out handler rather than the worker. A stop can therefore run before a scan
     * still waiting for binding, and it is dropped if the scanner is not bound at run time.
     */
    public void stopBleScan(final HONScanListener listener)throws Exception{

        HONLogger.debugLog( TAG,"HwBleManager stopBleScan ");
        if (listener == null)
            throw new IllegalArgumentException("listener is null");
        mCallOutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mHWScannerService)
                    mHWScannerService.stopScan(listener);

            }
        });
    }

    /**
     * Registration happens later on the worker thread, so the listener may not be registered yet
     * when this call returns.
     */
    public void registerProfileListener(final HONProfileListener listener) throws Exception {
        HONLogger.debugLog( TAG,"registerProfileListener");
        if (null == listener)
            throw new IllegalArgumentException("HONProfileListener is null");
        // Same wait-until-bound pattern as startBleScan, but waiting on the BLE service, which is
        // only bound in CENTERAL mode; in OBSERVER mode there is none to wait for, and the
        // listener is not registered.
        mRequestHandler.postTask(new Runnable() {
            @Override
            public synchronized void run() {
                if (null != mHWBleService)
                    mHWBleService.registerProfileListener(listener);
                else {
                    mLock.lock();
                    try {
                        while (null == mHWBleService && MODE.CENTERAL == mOperatingMode)
                            mServiceBinding.await();
                    } catch (final InterruptedException e) {
                        if (HONLogger.WARN) e.printStackTrace();
                    } finally {
                        mLock.unlock();
                    }
                    // A second null check is needed because the wait can end with no service:
                    // OBSERVER mode leaves the loop at once, and an interrupt ends it early.
                    if (null != mHWBleService)
                        mHWBleService.registerProfileListener(listener);
                }
            }
        });
    }

    /**
     * Posted to the call-out handler. It is silently dropped if the BLE service is not bound when
     * it runs.
     */
    public void unregisterProfileListener(final HONProfileListener listener) throws Exception {
        if (null == listener)
            throw new IllegalArgumentException("HONProfileListener is null");
        mCallOutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mHWBleService)
                    mHWBleService.unregisterProfileListener(listener);
            }
        });
    }

    /**
     * Connects without autoconnect.
     */
    public void bleConnect(final BluetoothDevice device) throws Exception {
        HONLogger.debugLog( TAG,"bleConnect()");
        bleConnect(device,false);
    }

    /**
     * This call does not wait for binding. A connect posted before the BLE service has connected
     * is dropped, and no result is reported to the caller.
     */
    public void bleConnect(final BluetoothDevice device, final boolean autoconnect) throws Exception {
        HONLogger.debugLog( TAG,"bleConnect() device="+device);
        if (null == device)
            throw new IllegalArgumentException("BluetoothDevice is null");
        mCallOutHandler.post(new Runnable() {
            @Override
            public void run() {
                HONLogger.debugLog( TAG,"bleConnect() mHWBleService="+mHWBleService);
                if (null != mHWBleService)
                    mHWBleService.connect(device, autoconnect);
            }
        });
    }

    /**
     * Defaults closegatt to true.
     */
    public void bleDisconnect(final BluetoothDevice device) throws Exception {
        HONLogger.debugLog( TAG,"bleDisconnect()");
        bleDisconnect(device,true);
    }

    public void bleDisconnect(final BluetoothDevice device, final boolean closegatt) throws Exception {
        if (null == device)
            throw new IllegalArgumentException("BluetoothDevice is null");
        mCallOutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mHWBleService)
                    mHWBleService.disconnect(device,closegatt);
            }
        });
    }

    public void bleforceDisconnect(final BluetoothDevice device) throws Exception {
        if (null == device)
            throw new IllegalArgumentException("BluetoothDevice is null");
        mCallOutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mHWBleService)
                    mHWBleService.forceDisconnect(device);
            }
        });
    }

    /**
     * Queries the system BluetoothManager for the GATT profile, independent of the bound services.
     * 255 lies outside the BluetoothProfile states 0 to 3, so isDeviceConnected treats a null
     * device or manager as not connected.
     */
    public int getConnectionState(final BluetoothDevice device){
        HONLogger.debugLog( TAG,"getConnectionState() - device ==> "+device);
        if (null == device)
            return 255;
        if(null != mBtManager)
        	return mBtManager.getConnectionState(device, BluetoothProfile.GATT);
        return 255;
    }

    /**
     * Runs on the caller's thread. It throws if the device is not connected and returns false when
     * the BLE service is not bound.
     */
    public boolean bleReadRSSI(final BluetoothDevice device) throws Exception{
        if (null == device)
            throw new IllegalArgumentException("BluetoothDevice is null");
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }
              
        // The short-circuit keeps the call from going through a null service.
        return (null != mHWBleService) && mHWBleService.readRSSI(device);
    }

    /**
     * Same pattern as bleReadRSSI: argument checks, a connection check, then a synchronous call
     * into the service.
     */
    public boolean bleReadRequest(final BluetoothDevice device, final ParcelUuid service, final ParcelUuid characteristic) throws Exception{
        if ((null == device) || (null == service) || (null == characteristic))
            throw new IllegalArgumentException("BluetoothDevice is null ||service is null || characteristic is null");
        HONLogger.debugLog( TAG,"readRequest() - device ==> "+device+ "service ===>"+service.toString()+"characteristic ===>"+characteristic.toString());
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }

        return (null != mHWBleService) && mHWBleService.readRequest(device, service, characteristic);
    }

    /**
     * Uses WRITE_TYPE_DEFAULT, so the peripheral is asked to acknowledge the write.
     */
    public boolean bleWriteRequest(final BluetoothDevice device, final ParcelUuid service, final ParcelUuid characteristic, final byte[] value) throws Exception{
        if ((null == device) || (null == service) || (null == characteristic) || (null==value))
            throw new IllegalArgumentException("BluetoothDevice is null ||service is null || characteristic is null || value is null");
        HONLogger.debugLog( TAG,"writeRequest() - device ==> "+device+ "service ===>"+service.toString()+"characteristic ===>"+characteristic.toString());
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }

        return (null != mHWBleService) && mHWBleService.writeRequest(device, service, characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Unlike the other overloads, the write is posted to the worker thread, and mHWBleService is
     * read again when the task runs. The service's result is never available here, so the method
     * returns false whether or not the write was queued.
     */
    public boolean bleWriteRequest(final BluetoothDevice device, final ParcelUuid service, final ParcelUuid characteristic, final byte[] value, final int writeType) throws Exception {
        if ((null == device) || (null == service) || (null == characteristic) || (null==value))
            throw new IllegalArgumentException("BluetoothDevice is null ||service is null || characteristic is null || value is null");
        HONLogger.debugLog( TAG,"writeRequest() - device ==> "+device+ "service ===>"+service.toString()+"characteristic ===>"+characteristic.toString());
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }
        if (null != mHWBleService) {
            mRequestHandler.postTask(new Runnable(){
                @Override
                public void run() {
                    mHWBleService.writeRequest(device, service, characteristic, value, writeType);
                }
            });
        }
        return false;
    }

    /**
     * String.getBytes() uses the platform default charset, which is UTF-8 on Android. For example,
     * "AB" becomes two bytes, 0x41 and 0x42.
     */
    public boolean bleWriteRequest(final BluetoothDevice device, final ParcelUuid service, final ParcelUuid characteristic,final String value) throws Exception{
        if ((null == device) || (null == service) || (null == characteristic) || (null==value))
            throw new IllegalArgumentException("BluetoothDevice is null ||service is null || characteristic is null || value is null");
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }

        return (null != mHWBleService) && mHWBleService.writeRequest(device, service, characteristic, value.getBytes(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * service is not null-checked here and is passed to the service as given.
     */
    public boolean bleEnableNotification(final BluetoothDevice device,boolean enabled,final ParcelUuid service, final ParcelUuid characteristic, final ParcelUuid descriptor)throws Exception {
        if ((null == device) || (null == characteristic) || (null == descriptor))
            throw new IllegalArgumentException("BluetoothDevice is null ||characteristic is null || descriptor is null");
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }

        return (null != mHWBleService) && mHWBleService.enableNotification(device, enabled, service, characteristic, descriptor);
    }

    /**
     * requestMtu exists only from API 21, so older versions fail before any argument check. The
     * mtu value is passed on without validation.
     */
    public boolean configureMTU(final BluetoothDevice device,final int mtu){
        if(Build.VERSION.SDK_INT<21)
            throw new java.lang.NoSuchMethodError("this method is not supported for android version below 5.0");
        if (null == device)
            throw new IllegalArgumentException("BluetoothDevice is null");
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }

        return (null != mHWBleService) && mHWBleService.configureMTU(device,mtu);
    }


    /**
     * The priority must be one of the three BluetoothGatt CONNECTION_PRIORITY constants, which
     * isValidConnectionPriority checks.
     */
    public boolean configureConnectionParameters(final BluetoothDevice device,final int connectionPriority){
        if(Build.VERSION.SDK_INT<21)
            throw new java.lang.NoSuchMethodError("this method is not supported for android version below 5.0");
        if ((null == device) || !isValidConnectionPriority(connectionPriority))
            throw new IllegalArgumentException("BluetoothDevice is null || wrong connectionPriority");
        if (!isDeviceConnected(device)) {
            throw new IllegalStateException("BLE device not Connected");
        }
        return (null != mHWBleService) && mHWBleService.configureConnectionParameters(device, connectionPriority);

    }

    /**
     * Returns true only for STATE_CONNECTED. Any exception from getConnectionState is logged and
     * treated as not connected, so the callers then throw IllegalStateException.
     */
    public boolean isDeviceConnected(final BluetoothDevice bluetoothDevice){
        boolean isConnected = false;
        try{
            if(getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED){
                isConnected = true;
            }
        }catch(Exception e){
            if (HONLogger.WARN) e.printStackTrace();
        }
        return isConnected;
    }

    private boolean isValidConnectionPriority(int connectionPriority){
        return (connectionPriority == BluetoothGatt.CONNECTION_PRIORITY_HIGH || connectionPriority == BluetoothGatt.CONNECTION_PRIORITY_BALANCED || connectionPriority == BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
    }

}
