package com.honeywell.mobile.android.ble.helper;

import android.util.Log;

import com.honeywell.mobile.android.ble.HONBleManager;

/**
 * Library-wide logging; each level is written only when its bit is set in
 * {@link HONBleManager#mDebugLevel}.
 */
public class HONLogger {

    /**
     * Whether caught exceptions print their stack traces.
     */
    public static boolean WARN = true;

    /**
     * mDebugLevel is read on every call, so changing it takes effect from the next log line.
     */
    public static void debugLog(final String tag, final String msg) {
        if ((HONBleManager.mDebugLevel & HONBleManager.DEBUG_LEVEL_D) != 0)
            Log.d(tag, msg);
    }

    /**
     * This is tested on its own bit, not as a threshold, so info can be on while debug is off.
     */
    public static void infoLog(final String tag, final String msg) {
        if ((HONBleManager.mDebugLevel & HONBleManager.DEBUG_LEVEL_I) != 0)
            Log.i(tag, msg);
    }

    /**
     * This is also gated, so errors are dropped when the E bit is clear.
     */
    public static void errorLog(final String tag, final String msg) {
        if ((HONBleManager.mDebugLevel & HONBleManager.DEBUG_LEVEL_E) != 0)
            Log.e(tag, msg);
    }
}
