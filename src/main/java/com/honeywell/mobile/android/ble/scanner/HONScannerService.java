package com.honeywell.mobile.android.ble.scanner;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.honeywell.mobile.android.ble.helper.HONLogger;
import com.honeywell.mobile.android.ble.listener.HONScanListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Bound service that performs Bluetooth Low Energy(LE) scans.
 *
 * <p>The user has to call startScan() to perform a Bluetooth LE scan.
 * Scan results are reported through HONScanListener.
 * User need to use API {@link HONScannerService#stopScan} to stop a scan in progress.</p>
 *
 */

public class HONScannerService extends Service {
    private static final String TAG = "HONScannerService";

    /**
     * A List of HONScanFilter which will be used to filter the received scan results
     **/

    final List<HONScanFilter> mFilters = Collections.synchronizedList(new ArrayList<HONScanFilter>());
    /**
     * HONScanListener instances that receive the scan results.
     **/
    List<HONScanListener> mHWScanListener = Collections.synchronizedList(new ArrayList<HONScanListener>());
    private final IBinder binder = new LocalBinder();
    /**
     * An instance of HONScanSettings
     **/
    private HONScanSettings mScanSettings = null;
    /**
     * The default BluetoothAdapter of the device.
     **/
    private BluetoothAdapter mBtAdapter = null;
    /**
     * An instance of HONBleScannerBase which is the base class for creating
     * instance of different HONScanner
     **/
    private HONBleScannerBase mBleScanner = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /* Get the BluetoothAdapter instance. */
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager == null) {
            HONLogger.errorLog(TAG, "Unable to initialize BluetoothManager.");
            // stopSelf() does not stop a bound service from being used. mBleScanner stays null, so
            // startScan or stopScan would then throw NullPointerException.
            stopSelf();
            return;
        }
        // Checked after the BluetoothManager, so either lookup failing stops the service before a
        // scanner is fetched.
        if (this.mBtAdapter == null) {
            HONLogger.errorLog(TAG, "onCreate() mBtAdapter is null");
            stopSelf();
            return;
        }

        this.mBleScanner = HONBleScannerBase.getScanner();
        start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        HONLogger.debugLog(TAG, "onDestroy");
        // stopScan removes each listener from mHWScanListener, so the loop runs over a copy.
        for (HONScanListener listener : new ArrayList<HONScanListener>(mHWScanListener)) {
            this.stopScan(listener);
        }
        mHWScanListener.clear();
        /* Release any resources acquired for scanning. */
        if (this.mBleScanner != null) {
            // close() runs only after every listener's scan has been stopped, so no scan is still
            // using the scanner.
            this.mBleScanner.close();
        }
        this.mBleScanner = null;
        this.mScanSettings = null;
        this.mHWScanListener = null;
    }

    /**
     * Called once the scanner has been obtained in onCreate().
     *
     */
    void start() {

        HONLogger.debugLog(TAG, "start");
        this.mBleScanner.setScannerService(this);
    }

    /**
     * This will request the internal scanner to initialize the scanner settings and initiate the scan operation.
     *
     * @param filters      a set of HONScanFilter to be used on scan result
     * @param scanSettings object which will set the scan settings
     * @param callback     listener which will be called when scan result is available.
     * @see HONScanFilter
     * @see HONScanSettings
     * @see HONScanListener
     */
    public void startScan(List<HONScanFilter> filters, HONScanSettings scanSettings, HONScanListener callback) {
        this.mBleScanner.startScanInternal(filters, scanSettings, callback);
    }

    /**
     * Stop the scan operation
     *
     * @see HONScanListener
     */
    public void stopScan(HONScanListener callback) {
        this.mBleScanner.stopScanInternal(callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. onCreate then runs
        // again with a fresh scanner and empty lists.
        return START_STICKY;
    }


    public class LocalBinder extends Binder {
        /**
         * Get the instance of HONScannerService
         *
         * @return the instance of Service
         */
        public HONScannerService getService() {
            return HONScannerService.this;
        }
    }
}
