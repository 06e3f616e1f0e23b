/*
 * Carries one scan mode, chosen through the Builder with SCAN_MODE_LOW_POWER as default.
 * HONLeScanner hands it unchanged to ScanSettings.Builder.setScanMode, and the legacy scanner
 * ignores it.
 */
package com.honeywell.mobile.android.ble.scanner;

/**
 * Settings of a scan; the scan modes carry the platform's ScanSettings values.
 */
public class HONScanSettings {

    public static final int SCAN_MODE_LOW_POWER = 0;

    public static final int SCAN_MODE_BALANCED = 1;

    public static final int SCAN_MODE_LOW_LATENCY = 2;

    private final int mScanMode;

    private HONScanSettings(int scanMode) {

        this.mScanMode = scanMode;
    }

    public int getScanMode() {

        return this.mScanMode;
    }

    public static class Builder {

        private int mScanMode = SCAN_MODE_LOW_POWER;

        public Builder setScanMode(int scanMode) {

            this.mScanMode = scanMode;
            return this;
        }

        public HONScanSettings build() {

            return new HONScanSettings(this.mScanMode);
        }
    }
}
