/*
 * Tests that decodeStatusCode maps GATT status numbers to fixed names, and that the service can be
 * created and destroyed on a device without Bluetooth support.
 */
package com.honeywell.mobile.android.ble.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class HONBleServiceTest {

    @Test
    public void decodeStatusCodeNamesGattStatuses() {
        final HONBleService service = new HONBleService();
        assertEquals("INVALID_HANDLE", service.decodeStatusCode(0x01));
        assertEquals("INSUFFICIENT_AUTHENTICATION", service.decodeStatusCode(0x05));
        assertEquals("REQUEST_NOT_SUPPORTED", service.decodeStatusCode(0x06));
        assertEquals("NOT FOUND", service.decodeStatusCode(0x0A));
        assertEquals("INTERNAL_ERROR", service.decodeStatusCode(0x81));
        assertEquals("GATT FAILURE", service.decodeStatusCode(0x101));
        // Codes with no name, here 0 and 133, fall to one default string, matched with its
        // spelling as it stands.
        assertEquals("UNKOWN ERROR", service.decodeStatusCode(0));
        assertEquals("UNKOWN ERROR", service.decodeStatusCode(133));
    }

    @Test
    public void serviceOnADeviceWithoutBluetoothStopsAndIsDestroyed() {
        // Robolectric then reports Bluetooth as unsupported; the test passes as long as create and
        // destroy throw nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildService(HONBleService.class).create().destroy();
    }
}
