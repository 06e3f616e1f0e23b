/*
 * Bridges an Android Service to a managed implementation. The static block registers the class
 * with the Mono runtime, the constructor activates the matching managed object, and each lifecycle
 * callback Android delivers is passed unchanged to a native method that runs on the managed side.
 * The onBind result and the onUnbind flag come back from there. refList is the only Java-side
 * state, holding objects the runtime asks this peer to keep reachable.
 */
package com.honeywell.bcs.bacshark;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

// Java peer of the managed BluetoothCommService; every callback is forwarded to the managed side.
public class BluetoothCommService extends Service implements IGCUserPeer {
    /**
     * Each newline-terminated entry gives a native method name, its JNI signature and the managed
     * handler getter. The static block hands this to the runtime so the n_ methods below are bound
     * before any instance exists.
     */
    public static final String __md_methods = "n_onBind:(Landroid/content/Intent;)Landroid/os/IBinder;:GetOnBind_Landroid_content_Intent_Handler\nn_onCreate:()V:GetOnCreateHandler\nn_onUnbind:(Landroid/content/Intent;)Z:GetOnUnbind_Landroid_content_Intent_Handler\nn_onDestroy:()V:GetOnDestroyHandler\nn_onTaskRemoved:(Landroid/content/Intent;)V:GetOnTaskRemoved_Landroid_content_Intent_Handler\n";
    private ArrayList refList;

    static {
        mono.android.Runtime.register("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                BluetoothCommService.class,
                __md_methods);
    }

    public BluetoothCommService() {
        // Activates only when this exact class is constructed; a subclass skips it so its own
        // constructor can activate its own managed type.
        if (getClass() == BluetoothCommService.class) {
            TypeManager.Activate("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEFramework.BluetoothCommService, Honeywell.GLSS.Tools.DeviceCommunicator.Android",
                    "", this, new Object[0]);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return n_onBind(intent);
    }

    @Override
    public void onCreate() {
        n_onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return n_onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        n_onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        n_onTaskRemoved(rootIntent);
    }

    @Override
    public void monodroidAddReference(Object obj) {
        // Created on first use, so a peer that never receives a reference allocates no list.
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

    private native IBinder n_onBind(Intent intent);

    private native void n_onCreate();

    private native boolean n_onUnbind(Intent intent);

    private native void n_onDestroy();

    private native void n_onTaskRemoved(Intent rootIntent);
}
