/*
 * A HandlerThread that runs posted Runnables one at a time, in order, on its own looper;
 * prepareHandler must run once before postTask, since until then there is no Handler.
 */
package com.honeywell.mobile.android.ble.profile;

import android.os.Handler;
import android.os.HandlerThread;

public class HONBleResponseHandler extends HandlerThread {
    private  Handler mWorkerHandler;

    public HONBleResponseHandler(final String name) {
        super(name);
    }

    public void postTask(final Runnable runnable) {
        mWorkerHandler.post(runnable);
    }

    public void prepareHandler() {
        this.start();
        this.mWorkerHandler = new Handler(this.getLooper());
    }
}

