/*
 * Checks HONScanFilter.matches: a filter with no criteria accepts any result, and each name or
 * address that is set must equal the device's exactly.
 */
package com.honeywell.mobile.android.ble.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HONScanFilterTest {

    /**
     * Builds a result with a fixed RSSI of -60 and a short advertisement record; a null name
     * leaves the device unnamed.
     */
    private static HONScanResult result(final String address, final String name) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new HONScanResult(device, -60, new byte[]{2, 1, 6});
    }

    @Test
    public void everyCriterionThatIsSetMustEqualTheDevices() {
        final HONScanResult thermostat = result("00:11:22:33:44:55", "HON-1");
        final HONScanResult unnamed = result("66:77:88:99:AA:BB", null);

        // An empty filter accepts even a device with no name.
        assertTrue(new HONScanFilter.Builder().build().matches(unnamed));

        final HONScanFilter byName = new HONScanFilter.Builder().setDeviceName("HON-1").build();
        assertTrue(byName.matches(thermostat));
        assertFalse(byName.matches(unnamed));
        // Name matching is case-sensitive, so "hon-1" does not match "HON-1".
        assertFalse(new HONScanFilter.Builder().setDeviceName("hon-1").build().matches(thermostat));

        final HONScanFilter byAddress = new HONScanFilter.Builder().setDeviceAddress("66:77:88:99:AA:BB").build();
        assertTrue(byAddress.matches(unnamed));
        assertFalse(byAddress.matches(thermostat));

        assertTrue(new HONScanFilter.Builder().setDeviceName("HON-1").setDeviceAddress("00:11:22:33:44:55").build().matches(thermostat));
        // With both criteria set, one mismatch is enough: the name fits here but the address does
        // not, so matching fails.
        assertFalse(new HONScanFilter.Builder().setDeviceName("HON-1").setDeviceAddress("66:77:88:99:AA:BB").build().matches(thermostat));
    }
}
