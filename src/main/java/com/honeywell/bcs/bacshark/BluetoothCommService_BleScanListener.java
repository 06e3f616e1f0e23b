/*
 * Passes each scan result from the HONScanListener base, together with its integer argument, to a
 * native method bound to a managed listener. The static block registers the one-entry method
 * table. The constructors activate the managed object, and the second one hands it the owning
 * service.
 */
package com.honeywell.bcs.bacshark;

import com.honeywell.mobile.android.ble.listener.HONScanListener;
import com.honeywell.mobile.android.ble.scanner.HONScanResult;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

// Java peer of the managed BluetoothCommService.BleScanListener; scan results are forwarded to the managed side.
public class BluetoothCommService_BleScanListener extends HONScanListener implements IGCUserPeer {
    /**
     * One entry: the name, a JNI signature taking an int and a HONScanResult, and the handler
     * getter the runtime uses to bind n_onBleScanResult.
     */
    public static final String __md_methods = "n_onBleScanResult:(ILcom/honeywell/mobile/android/ble/scanner/HONScanResult;)V:GetOnBleScanResult_ILcom_honeywell_mobile_android_ble_scanner_HONScanResult_Handler\n";
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleScanListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                BluetoothCommService_BleScanListener.class,
                __md_methods);
    }

    public BluetoothCommService_BleScanListener() {
        if (getClass() == BluetoothCommService_BleScanListener.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleScanListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "", this, new Object[0]);
        }
    }

    /**
     * Activation passes the service as the only argument, matching the managed parameter type
     * named in the second string; a subclass skips this step.
     */
    public BluetoothCommService_BleScanListener(BluetoothCommService p0) {
        if (getClass() == BluetoothCommService_BleScanListener.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BleScanListener, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    this, new Object[]{p0});
        }
    }

    @Override
    public void onBleScanResult(int p0, HONScanResult p1) {
        // No filtering happens here: every result reaches the managed side, and p1 is passed
        // without a null check.
        n_onBleScanResult(p0, p1);
    }

    @Override
    public void monodroidAddReference(Object obj) {
        // Lazily created; duplicates are kept because the list performs no check.
        if (refList == null) {
            refList = new ArrayList();
        }
        refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }

    private native void n_onBleScanResult(int p0, HONScanResult p1);
}
