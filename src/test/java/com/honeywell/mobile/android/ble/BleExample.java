/*
 * Walks one device through the manager's public flow in order: filtered scan, connect, read,
 * write, notification, RSSI, MTU and disconnect. The run prints the EventLog line each step
 * produces. Each println waits in log.next for up to 5 s, so a step whose callback never comes
 * prints null. BleHost.idle follows the scan start, the connect and the disconnect, letting their
 * work run on the main looper and the request dispatcher.
 */
package com.honeywell.mobile.android.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.honeywell.mobile.android.ble.scanner.HONScanFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The library used as an app uses it, against a peripheral played through Robolectric; prints
 * each callback. Run: mvn -q test -Dtest=BleExample
 */
@RunWith(RobolectricTestRunner.class)
public class BleExample {

    @Test
    public void run() throws Exception {
        final BleHost host = new BleHost(true);
        final Peripheral thermostat = new Peripheral(host.adapter, "00:11:22:33:44:55", "HON-Thermostat");
        final Peripheral other = new Peripheral(host.adapter, "66:77:88:99:AA:BB", "Other");
        final EventLog log = new EventLog();

        final HONBleManager manager = HONBleManager.getInstance(host.app);
        manager.registerProfileListener(log);
        // Only the device name is set in the filter, so it passes the thermostat's advertisements
        // and not the other device's.
        manager.startBleScan(Collections.singletonList(new HONScanFilter.Builder().setDeviceName("HON-Thermostat").build()), log.scans);
        // Lets the bindings and the platform scan start before anything advertises.
        BleHost.idle();
        other.advertise(host.adapter, -70, new byte[]{2, 1, 6});
        thermostat.advertise(host.adapter, -48, new byte[]{2, 1, 6});
        // The other device advertised first, yet the first line printed is the thermostat's scan
        // at RSSI -48.
        System.out.println(log.next());
        manager.stopBleScan(log.scans);

        manager.bleConnect(thermostat.device);
        BleHost.idle();
        final BluetoothGatt gatt = thermostat.acceptConnection();
        System.out.println(log.next());

        // Set before the request, so the read line prints [21].
        thermostat.characteristic.setValue(new byte[]{21});
        manager.bleReadRequest(thermostat.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        System.out.println(log.next());
        manager.bleWriteRequest(thermostat.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{23});
        System.out.println(log.next());
        // Enabled before the change is sent, so the change arrives as a notification line with
        // [22].
        manager.bleEnableNotification(thermostat.device, true, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, Peripheral.CONFIG);
        thermostat.notifyChange(gatt, new byte[]{22});
        System.out.println(log.next());
        // The shadow answers the next RSSI read with -45.
        shadowOf(gatt).setRssi(-45);
        manager.bleReadRSSI(thermostat.device);
        System.out.println(log.next());
        // Prints mtu 185 with status 0.
        manager.configureMTU(thermostat.device, 185);
        System.out.println(log.next());

        manager.bleDisconnect(thermostat.device);
        BleHost.idle();
        System.out.println(log.next());
        // The manager is closed before host.destroy tears down the services it is bound to.
        manager.close();
        host.destroy();
    }
}
