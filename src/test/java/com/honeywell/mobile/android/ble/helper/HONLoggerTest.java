/*
 * Checks that HONLogger writes a debug, info or error line only when the matching bit of the
 * static HONBleManager.mDebugLevel is set, by reading back the entries Robolectric's ShadowLog
 * captured.
 */
package com.honeywell.mobile.android.ble.helper;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.honeywell.mobile.android.ble.HONBleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HONLoggerTest {

    @After
    public void tearDown() {
        // mDebugLevel is static and outlives each test, so it is put back to DEBUG_LEVEL_N for
        // later tests.
        HONBleManager.mDebugLevel = HONBleManager.DEBUG_LEVEL_N;
    }

    private List<Integer> levelsWritten(final int debugLevel) {
        // Clearing first keeps lines from an earlier call out of the result, which lists log types
        // in the order they were written.
        ShadowLog.clear();
        HONBleManager.mDebugLevel = (byte) debugLevel;
        HONLogger.debugLog("HONLoggerTest", "debug");
        HONLogger.infoLog("HONLoggerTest", "info");
        HONLogger.errorLog("HONLoggerTest", "error");
        final List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HONLoggerTest"))
            levels.add(item.type);
        return levels;
    }

    @Test
    public void eachLevelIsWrittenOnlyWhenItsBitIsSet() {
        assertEquals(List.of(), levelsWritten(HONBleManager.DEBUG_LEVEL_N));
        assertEquals(List.of(Log.DEBUG, Log.ERROR), levelsWritten(HONBleManager.DEBUG_LEVEL_D | HONBleManager.DEBUG_LEVEL_E));
        assertEquals(List.of(Log.INFO), levelsWritten(HONBleManager.DEBUG_LEVEL_I | HONBleManager.DEBUG_LEVEL_W));
    }
}
