/*
 * Supplies a Binder whose behaviour lives in a managed type. With an empty method table, no call
 * is forwarded from Java. The class only registers itself and activates the managed object through
 * one of three constructors: no arguments, a string, or the owning BluetoothCommService.
 */
package com.honeywell.bcs.bacshark;

import android.os.Binder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

// Java peer of the managed BluetoothCommService.BluetoothBinder; it has no forwarded callbacks.
public class BluetoothCommService_BluetoothBinder extends Binder implements IGCUserPeer {
    /**
     * Empty because no method is overridden here, but register still needs the string.
     */
    public static final String __md_methods = "";
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BluetoothBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                BluetoothCommService_BluetoothBinder.class, __md_methods);
    }

    public BluetoothCommService_BluetoothBinder() {
        if (getClass() == BluetoothCommService_BluetoothBinder.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BluetoothBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "", this, new Object[0]);
        }
    }

    public BluetoothCommService_BluetoothBinder(String p0) {
        // Java requires super to run first, so the string reaches Binder's constructor before
        // activation. The other two constructors rely on the implicit no-argument super().
        super(p0);
        if (getClass() == BluetoothCommService_BluetoothBinder.class) {
            // Here "System.String, mscorlib" describes the one argument, p0, passed to the managed
            // constructor.
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BluetoothBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "System.String, mscorlib", this, new Object[]{p0});
        }
    }

    public BluetoothCommService_BluetoothBinder(BluetoothCommService p0) {
        if (getClass() == BluetoothCommService_BluetoothBinder.class) {
            // Same guard as the other constructors, with the service instance as the single
            // activation argument.
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService+BluetoothBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    this, new Object[]{p0});
        }
    }

    @Override
    public void monodroidAddReference(Object obj) {
        if (refList == null) {
            refList = new ArrayList();
        }
        refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        // Clearing empties the list but keeps it, so later additions reuse it.
        if (refList != null) {
            refList.clear();
        }
    }
}
