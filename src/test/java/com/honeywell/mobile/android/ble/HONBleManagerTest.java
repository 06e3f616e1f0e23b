/*
 * Drives HONBleManager through its public calls against Robolectric's Bluetooth, with BleHost
 * providing both services and one Peripheral playing the device. Results are read back from
 * EventLog lines, in the order the callbacks produced them, and from the shadows' bound
 * connections, scans and GATT state. start() and connect() give each test its starting point.
 * tearDown closes whatever manager a test left open, then destroys the services. RefusingGatt
 * replaces Robolectric's GATT only in tests that name it in @Config, making a set number of writes
 * fail.
 */
package com.honeywell.mobile.android.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.honeywell.mobile.android.ble.scanner.HONScanFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HONBleManagerTest {

    /**
     * The scan record every test advertisement carries; scan lines show it as [2, 1, 6].
     */
    private static final byte[] RECORD = {2, 1, 6};
    /**
     * A characteristic UUID the peripheral's service does not contain, so a request for it ends in
     * the not-found error.
     */
    private static final ParcelUuid UNKNOWN = ParcelUuid.fromString("00002a38-0000-1000-8000-00805f9b34fb");

    /** Robolectric's GATT, refusing as many writes as a test asks, as a busy Bluetooth stack does. */
    @Implements(BluetoothGatt.class)
    public static class RefusingGatt extends ShadowBluetoothGatt {
        /**
         * Number of writeCharacteristic calls still to refuse; it is static, so a test sets it on
         * the class without reaching the shadow instance.
         */
        static int writes;
        static int descriptorWrites;

        @Implementation
        protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
            // Post-decrement compares the old count. With writes = 1, the first call sees 1,
            // refuses and leaves 0; the second sees 0, reaches Robolectric's write and leaves -1.
            // A refused call stops at && and never reaches super, so no write callback follows.
            return writes-- <= 0 && super.writeCharacteristic(characteristic);
        }

        @Implementation
        protected boolean writeDescriptor(final BluetoothGattDescriptor descriptor) {
            // Same rule for descriptors; Integer.MAX_VALUE refuses every descriptor write a test
            // can make.
            return descriptorWrites-- <= 0 && super.writeDescriptor(descriptor);
        }
    }

    private BleHost host;
    private HONBleManager manager;
    private Peripheral peripheral;
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * log.
     */
    private final EventLog log = new EventLog();

    @Before
    public void setUp() {
        host = new BleHost(true);
        peripheral = new Peripheral(host.adapter, "00:11:22:33:44:55", "HON-1");
    }

    @After
    public void tearDown() {
        // manager is null when a test never started one or closed it itself, so close runs at most
        // once per manager.
        if (manager != null)
            manager.close();
        host.destroy();
    }

    private void start() throws Exception {
        manager = HONBleManager.getInstance(host.app);
        manager.registerProfileListener(log);
        // Runs the service bindings on the main looper, so both services are bound when start()
        // returns.
        BleHost.idle();
    }

    private BluetoothGatt connect() throws Exception {
        start();
        manager.bleConnect(peripheral.device);
        // Lets the dispatcher issue the connect before the peripheral is asked to accept it.
        BleHost.idle();
        final BluetoothGatt gatt = peripheral.acceptConnection();
        // Consumes the connected line, so the next line a test reads comes from its own calls.
        assertEquals("connected 00:11:22:33:44:55", log.next());
        return gatt;
    }

    @Test
    public void startBindsScannerThenBleService() throws Exception {
        start();
        // One bound connection for each service.
        assertEquals(2, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void startChecksBleSupport() {
        // A null context throws IllegalArgumentException; without the BLE system feature,
        // getInstance throws BtNotSupportedException instead.
        assertThrows(IllegalArgumentException.class, () -> HONBleManager.getInstance(null));
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertThrows(BtNotSupportedException.class, () -> HONBleManager.getInstance(host.app));
    }

    @Test
    public void adapterOffIsEnabledAndBindingWaitsForStateOn() throws Exception {
        shadowOf(host.adapter).setEnabled(false);
        manager = HONBleManager.getInstance(host.app);
        BleHost.idle();
        // The adapter is on after idling, yet nothing is bound until the STATE_ON broadcast, which
        // BleHost.sendState sends by hand.
        assertTrue(host.adapter.isEnabled());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        host.sendState(BluetoothAdapter.STATE_ON);
        assertEquals(2, shadowOf(host.app).getBoundServiceConnections().size());
    }

    /**
     * The 30 s limit fails the test if any call blocks instead of returning.
     */
    @Test(timeout = 30000)
    public void observerModeBindsScannerOnly() throws Exception {
        manager = HONBleManager.getInstance(host.app);
        manager.setOperatingMode(HONBleManager.MODE.OBSERVER);
        // With no BLE service to wait for, a profile listener does not hold up the scan.
        manager.registerProfileListener(log);
        manager.startBleScan(log.scans);
        BleHost.idle();
        // In observer mode only the scanner service is bound.
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        peripheral.advertise(host.adapter, -50, RECORD);
        assertEquals("scan HON-1 00:11:22:33:44:55 -50 [2, 1, 6]", log.next());
    }

    @Test
    public void scanDeliversEveryAdvertisementWhileAListenerRemains() throws Exception {
        start();
        final EventLog second = new EventLog();
        manager.startBleScan(log.scans);
        manager.startBleScan(second.scans);
        BleHost.idle();
        // One active platform scan although two listeners started: the scanner base starts the
        // platform scan only while it is not already scanning.
        assertEquals(1, shadowOf(host.adapter.getBluetoothLeScanner()).getActiveScans().size());
        new Peripheral(host.adapter, "66:77:88:99:AA:BB", "Other").advertise(host.adapter, -70, RECORD);
        assertEquals("scan Other 66:77:88:99:AA:BB -70 [2, 1, 6]", log.next());
        // Each registered listener gets its own line for the same advertisement.
        assertEquals("scan Other 66:77:88:99:AA:BB -70 [2, 1, 6]", second.next());
        manager.stopBleScan(second.scans);
        BleHost.idle();
        // The scan keeps running while a listener remains; the scanner base stops it only when the
        // listener list is empty.
        assertEquals(1, shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        manager.stopBleScan(log.scans);
        BleHost.idle();
        // With the last listener gone, the platform scan callback is removed.
        assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void scanDropsAdvertisementsThatMatchNoFilter() throws Exception {
        start();
        // Two filters, one by name and one by an address no device here uses.
        manager.startBleScan(Arrays.asList(new HONScanFilter.Builder().setDeviceName("HON-1").build(),
                new HONScanFilter.Builder().setDeviceAddress("AA:AA:AA:AA:AA:AA").build()), log.scans);
        BleHost.idle();
        new Peripheral(host.adapter, "66:77:88:99:AA:BB", "Other").advertise(host.adapter, -70, RECORD);
        peripheral.advertise(host.adapter, -50, RECORD);
        // The test expects the matching peripheral's line first, though the other device
        // advertised before it, so that earlier advertisement must produce no line.
        assertEquals("scan HON-1 00:11:22:33:44:55 -50 [2, 1, 6]", log.next());
    }

    @Test
    public void scanBelowApi21UsesAdapterLeScan() throws Exception {
        // The host from setUp is torn down so the services can be created again under the lowered
        // API level.
        host.destroy();
        final int sdk = Build.VERSION.SDK_INT;
        // Level 18 makes HONBleScannerBase.getScanner choose HONLegacyLeScanner.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            host = new BleHost(true);
            start();
            manager.startBleScan(log.scans);
            BleHost.idle();
            peripheral.advertise(host.adapter, -50, RECORD);
            assertEquals("scan HON-1 00:11:22:33:44:55 -50 [2, 1, 6]", log.next());
            // Results came from the adapter's LE scan, and BluetoothLeScanner got no callback.
            assertTrue(shadowOf(host.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
            manager.stopBleScan(log.scans);
            BleHost.idle();
            assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        } finally {
            // Restores the real level even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void connectAndDisconnectClosingOrKeepingTheGatt() throws Exception {
        final BluetoothGatt gatt = connect();
        // false keeps the GATT open after the disconnect.
        manager.bleDisconnect(peripheral.device, false);
        BleHost.idle();
        assertEquals("disconnected 00:11:22:33:44:55", log.next());
        assertFalse(shadowOf(gatt).isClosed());

        // An auto-connect reuses the kept GATT.
        manager.bleConnect(peripheral.device, true);
        BleHost.idle();
        assertEquals("connected 00:11:22:33:44:55", log.next());
        // Counting the device's GATTs is how the test tells reuse from a newly opened connection.
        assertEquals(1, shadowOf(peripheral.device).getBluetoothGatts().size());
        manager.bleDisconnect(peripheral.device, false);
        BleHost.idle();
        assertEquals("disconnected 00:11:22:33:44:55", log.next());

        // A direct connect closes the kept GATT and opens a new one.
        manager.bleConnect(peripheral.device);
        BleHost.idle();
        assertTrue(shadowOf(gatt).isClosed());
        // A new GATT is accepted; the plain bleDisconnect below closes it.
        final BluetoothGatt second = peripheral.acceptConnection();
        assertEquals("connected 00:11:22:33:44:55", log.next());
        manager.bleDisconnect(peripheral.device);
        BleHost.idle();
        assertEquals("disconnected 00:11:22:33:44:55", log.next());
        assertTrue(shadowOf(second).isClosed());
    }

    @Test
    public void forceDisconnectClosesAndUnregisteredListenerHearsNothing() throws Exception {
        final BluetoothGatt gatt = connect();
        assertTrue(manager.isDeviceConnected(peripheral.device));
        // Force disconnect both reports the disconnect and closes the GATT.
        manager.bleforceDisconnect(peripheral.device);
        BleHost.idle();
        assertEquals("disconnected 00:11:22:33:44:55", log.next());
        assertTrue(shadowOf(gatt).isClosed());

        // Once the log is unregistered it hears nothing of the next connection: next waits its
        // full 5 s and returns null.
        manager.unregisterProfileListener(log);
        manager.bleConnect(peripheral.device);
        BleHost.idle();
        peripheral.acceptConnection();
        assertNull(log.next());
    }

    @Test
    public void failedConnectionAndDiscoveryAreErrors() throws Exception {
        start();
        manager.bleConnect(peripheral.device);
        BleHost.idle();
        // The GATT the connect opened; the test calls its callback directly instead of accepting,
        // to feed failing statuses.
        final BluetoothGatt gatt = shadowOf(peripheral.device).getBluetoothGatts().get(0);
        // Status 133 with a connected state becomes error 133 with the service's text, which must
        // match exactly.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_CONNECTED);
        assertEquals("error 133 CONNECTION FAILED/UNKOWN ERROR", log.next());
        // A failed discovery reports GATT_FAILURE, whose value is 257.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        assertEquals("error 257 CONNECTION FAILED/discovery failed", log.next());
    }

    @Test
    public void readGivesThePeripheralsValue() throws Exception {
        connect();
        peripheral.characteristic.setValue(new byte[]{21});
        // bleReadRequest returns true once the request is taken; the value arrives later as a read
        // line.
        assertTrue(manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC));
        assertEquals("read [21]", log.next());
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, UNKNOWN);
        // The error puts the unknown characteristic's UUID ahead of the message, with the
        // service's code 10.
        assertEquals("error 10 characteristic=00002a38-0000-1000-8000-00805f9b34fb==> READ REQUEST FAILED/characteristic is not found", log.next());
    }

    @Test
    public void requestsOnADeviceThatIsNotConnectedThrow() throws Exception {
        start();
        // Without a connection, each of these throws IllegalStateException instead of queueing.
        assertThrows(IllegalStateException.class, () -> manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC));
        assertThrows(IllegalStateException.class, () -> manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, "x"));
        assertThrows(IllegalStateException.class, () -> manager.bleReadRSSI(peripheral.device));
        assertThrows(IllegalStateException.class, () -> manager.configureMTU(peripheral.device, 185));
    }

    @Test
    public void argumentChecksThrow() throws Exception {
        start();
        assertThrows(IllegalArgumentException.class, () -> manager.startBleScan(null));
        assertThrows(IllegalArgumentException.class, () -> manager.startBleScan(null, log.scans));
        // Even with a valid listener, this form throws when its other arguments are null.
        assertThrows(IllegalArgumentException.class, () -> manager.startBleScan(null, null, log.scans));
        assertThrows(IllegalArgumentException.class, () -> manager.stopBleScan(null));
        assertThrows(IllegalArgumentException.class, () -> manager.registerProfileListener(null));
        assertThrows(IllegalArgumentException.class, () -> manager.bleConnect(null));
        assertThrows(IllegalArgumentException.class, () -> manager.bleDisconnect(null));
        // The device is not connected here, so these throw IllegalArgumentException only because
        // the arguments are checked before the connection.
        assertThrows(IllegalArgumentException.class, () -> manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, (byte[]) null));
        assertThrows(IllegalArgumentException.class, () -> manager.bleEnableNotification(peripheral.device, true, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, null));
        // 7 matches none of BluetoothGatt's connection priority constants, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> manager.configureConnectionParameters(peripheral.device, 7));
        // A null device gives 255 instead of throwing.
        assertEquals(255, manager.getConnectionState(null));
    }

    @Test
    public void writeReachesThePeripheralInEachForm() throws Exception {
        final BluetoothGatt gatt = connect();
        assertTrue(manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{23}));
        assertEquals("write [23]", log.next());
        // A String is written as its bytes: "AB" arrives as [65, 66].
        assertTrue(manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, "AB"));
        assertEquals("write [65, 66]", log.next());
        // The overload taking a write type returns false here, yet the write still reaches the
        // peripheral and becomes the GATT's latest written bytes.
        assertFalse(manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{24},
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        assertEquals("write [24]", log.next());
        assertArrayEquals(new byte[]{24}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void refusedWriteIsRetriedThenAnError() throws Exception {
        final BluetoothGatt gatt = connect();
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{23});
        // The request ends in one error line with code 14 naming the characteristic.
        assertEquals("error 14 characteristic=" + Peripheral.CHARACTERISTIC + "==> WRITE REQUEST FAILED/UNLIKELY ERROR", log.next());
    }

    @Test
    public void notificationsWriteTheDescriptorAndDeliverChanges() throws Exception {
        final BluetoothGatt gatt = connect();
        assertTrue(manager.bleEnableNotification(peripheral.device, true, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, Peripheral.CONFIG));
        // The read is queued behind the descriptor write, so its line means the descriptor write
        // has run; the line itself is dropped.
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        log.next();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        peripheral.notifyChange(gatt, new byte[]{22});
        assertEquals("notification [22]", log.next());

        // Disabling repeats the pattern: a descriptor write, then a read as the marker.
        manager.bleEnableNotification(peripheral.device, false, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, Peripheral.CONFIG);
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        log.next();
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    @Config(shadows = RefusingGatt.class)
    public void refusedDescriptorWriteIsDroppedAndTheQueueGoesOn() throws Exception {
        connect();
        // Set after connect, so the connection runs with no refusals; from here every descriptor
        // write is refused.
        RefusingGatt.descriptorWrites = Integer.MAX_VALUE;
        peripheral.characteristic.setValue(new byte[]{1});
        manager.bleEnableNotification(peripheral.device, true, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, Peripheral.CONFIG);
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        // The read behind the refused descriptor write still answers, so the refused request left
        // the queue.
        assertEquals("read [1]", log.next());
    }

    @Test
    public void descriptorReadWithNothingQueuedLeavesTheQueueWorking() throws Exception {
        final BluetoothGatt gatt = connect();
        // A descriptor read arrives though nothing is queued; the next read must still run.
        shadowOf(gatt).getGattCallback().onDescriptorRead(gatt,
                peripheral.characteristic.getDescriptor(Peripheral.CONFIG.getUuid()), BluetoothGatt.GATT_SUCCESS);
        peripheral.characteristic.setValue(new byte[]{1});
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        assertEquals("read [1]", log.next());
    }

    @Test
    public void notificationsOnACharacteristicWithoutThemAreAnError() throws Exception {
        final ParcelUuid plain = ParcelUuid.fromString("00002a39-0000-1000-8000-00805f9b34fb");
        // Added before connecting, so it is part of the discovered service; it has only the read
        // property.
        peripheral.service.addCharacteristic(new BluetoothGattCharacteristic(plain.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        connect();
        // Enabling fails at once with false and an error line with code 257.
        assertFalse(manager.bleEnableNotification(peripheral.device, true, Peripheral.SERVICE, plain, Peripheral.CONFIG));
        assertEquals("error 257 characteristic=" + plain + "enableNotification FAILED/does not support Notification", log.next());
    }

    @Test
    public void rssiMtuAndPriority() throws Exception {
        final BluetoothGatt gatt = connect();
        shadowOf(gatt).setRssi(-45);
        assertTrue(manager.bleReadRSSI(peripheral.device));
        assertEquals("rssi -45", log.next());
        assertTrue(manager.configureMTU(peripheral.device, 185));
        assertEquals("mtu 185 status 0", log.next());
        // Setting the priority produces no callback line, so the test checks the shadow's stored
        // priority.
        assertTrue(manager.configureConnectionParameters(peripheral.device, BluetoothGatt.CONNECTION_PRIORITY_HIGH));
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(gatt).getConnectionPriority());
    }

    @Test
    @Config(shadows = RefusingGatt.class)
    public void queueRunsInOrderAndDropsARequestWithNoCallbackAfterTwoSeconds() throws Exception {
        final BluetoothGatt gatt = connect();
        // The library's own callback, kept so the wrapper below can forward to it.
        final BluetoothGattCallback library = shadowOf(gatt).getGattCallback();
        // The peripheral loses every RSSI answer, and answers writes late.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                library.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The write's result comes 300 ms late on another thread, and the next read waits
                // for it.
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    library.onCharacteristicWrite(g, c, status);
                }).start();
            }
        });
        // The write is refused once and accepted on its retry.
        RefusingGatt.writes = 1;
        // The read before the write sees [1]; the read after it sees [2].
        peripheral.characteristic.setValue(new byte[]{1});
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        // Its answer goes to BluetoothGattCallback's empty onReadRemoteRssi and is lost, so this
        // request holds the queue until it is dropped.
        manager.bleReadRSSI(peripheral.device);
        manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{2});
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        // Timing starts after all four requests are queued.
        final long start = System.nanoTime();
        assertEquals("read [1]", log.next());
        assertEquals("write [2]", log.next());
        // The write line comes only after the lost RSSI request is dropped; 1900 instead of 2000
        // ms allows for the part of that wait that began before start was taken.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 1900);
        // The last read sees the written value, so the write finished before the read ran.
        assertEquals("read [2]", log.next());
    }

    @Test
    public void firstRequestFailingEarlyLetsEachNextOneRunOnce() throws Exception {
        connect();
        peripheral.characteristic.setValue(new byte[]{1});
        // Holding the service's queues keeps the first request from finishing before all are queued.
        synchronized (ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "mHWBleService"), "mBleRequestDevMap")) {
            // Fails at once because the characteristic is unknown.
            manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, UNKNOWN);
            manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
            manager.bleWriteRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC, new byte[]{2});
        }
        assertEquals("error 10 characteristic=" + UNKNOWN + "==> READ REQUEST FAILED/characteristic is not found", log.next());
        // Had the read run twice, the next line would be a second read [1] instead of the write.
        assertEquals("read [1]", log.next());
        assertEquals("write [2]", log.next());
    }

    @Test
    public void mtuRequestWithoutAGattIsDroppedAfterTwoSeconds() throws Exception {
        connect();
        peripheral.characteristic.setValue(new byte[]{1});
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        assertEquals("read [1]", log.next());
        // Force disconnect closes the GATT, leaving the library no GATT for the device.
        manager.bleforceDisconnect(peripheral.device);
        BleHost.idle();
        assertEquals("disconnected 00:11:22:33:44:55", log.next());
        // The platform still counts the device connected for a moment.
        manager.configureMTU(peripheral.device, 185);
        manager.bleReadRequest(peripheral.device, Peripheral.SERVICE, Peripheral.CHARACTERISTIC);
        assertEquals("error 129 characteristic=" + Peripheral.CHARACTERISTIC
                + "==> READ REQUEST FAILED/gatt  is null wrong reuest device is not connected", log.next());
    }

    @Test
    public void bluetoothOffClosesEveryGattAndOnBindsAgain() throws Exception {
        final BluetoothGatt gatt = connect();
        // Turning Bluetooth off leaves one binding, closes the GATT and reports the disconnect.
        host.sendState(BluetoothAdapter.STATE_OFF);
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("disconnected 00:11:22:33:44:55", log.next());
        // Back on, both services are bound again.
        host.sendState(BluetoothAdapter.STATE_ON);
        assertEquals(2, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void closeUnbindsUnregistersAndEndsTheWorker() throws Exception {
        // Threads that existed before start, so only the worker this manager made is checked.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        start();
        manager.close();
        final HONBleManager closed = manager;
        // Cleared so tearDown does not close it again.
        manager = null;
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        // No receiver remains for the adapter's state broadcast.
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The worker is named after the class, the same name BleHost.idle looks for; it must
            // end within 2 s of close.
            if (thread.getName().equals("HONBleManager") && !before.contains(thread)) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
        manager = HONBleManager.getInstance(host.app);
        // After close, getInstance builds a new manager; keeping it in manager lets tearDown close
        // it.
        assertNotSame(closed, manager);
    }
}
