package com.honeywell.mobile.android.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Criteria a scan result must meet to reach the listeners; a criterion that is not set matches
 * any device.
 */
public class HONScanFilter {

    private final String mDeviceName;

    private final String mDeviceAddress;

    private HONScanFilter(String deviceName, String deviceAddress) {

        this.mDeviceName = deviceName;
        this.mDeviceAddress = deviceAddress;
    }

    /*
     * Every criterion that is set must equal the device's name or address.
     */
    public boolean matches(HONScanResult scanResult) {

        // Comparisons are exact, so "aa:bb:…" does not match "AA:BB:…". A device with no name
        // gives null, which only a filter without a name criterion matches. A filter with neither
        // criterion matches every result.
        final BluetoothDevice device = scanResult.getDevice();
        return (this.mDeviceName == null || Objects.equals(this.mDeviceName, device.getName()))
                && (this.mDeviceAddress == null || Objects.equals(this.mDeviceAddress, device.getAddress()));
    }

    @Override
    public String toString() {

        // An unset criterion prints as "null".
        return "HONScanFilter{deviceName=" + Objects.toString(this.mDeviceName) + ", deviceAddress="
                + Objects.toString(this.mDeviceAddress) + "}";
    }

    /**
     * A field left unset stays null and matches any device.
     */
    public static class Builder {

        private String mDeviceName;

        private String mDeviceAddress;

        public Builder setDeviceName(String deviceName) {

            this.mDeviceName = deviceName;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {

            this.mDeviceAddress = deviceAddress;
            return this;
        }

        public HONScanFilter build() {

            return new HONScanFilter(this.mDeviceName, this.mDeviceAddress);
        }
    }
}
