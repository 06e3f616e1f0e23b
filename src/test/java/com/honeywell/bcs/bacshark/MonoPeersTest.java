/*
 * Checks eight classes under Robolectric, where their native code cannot be linked. The first test
 * initializes each class and calls each of its public constructors, giving the main Looper to a
 * Looper parameter and null to every other one; it passes only if none of this throws. The second
 * test calls one method on six of the classes and requires each call to end in
 * UnsatisfiedLinkError, which the JVM raises when native code cannot be linked.
 */
package com.honeywell.bcs.bacshark;

import static org.junit.Assert.assertThrows;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import melleria.BLEService;
import melleria.BLEService_BLEServiceBinder;
import melleria.BLEService_HoneywellBluetoothGatt;
import melleria.BLEService_IncomingHandler;

@RunWith(RobolectricTestRunner.class)
public class MonoPeersTest {

    private static final Class<?>[] PEERS = {BluetoothCommService.class, BluetoothCommService_BleProfileListener.class,
            BluetoothCommService_BleScanListener.class, BluetoothCommService_BluetoothBinder.class, BLEService.class,
            BLEService_BLEServiceBinder.class, BLEService_HoneywellBluetoothGatt.class, BLEService_IncomingHandler.class};

    @Test
    public void everyPeerRegistersItsNativesAndEveryConstructorActivates() throws Exception {
        for (Class<?> peer : PEERS) {
            // initialize=true runs each class's static initializers, which the class literals in
            // PEERS do not trigger.
            Class.forName(peer.getName(), true, peer.getClassLoader());
            for (Constructor<?> constructor : peer.getConstructors()) {
                final Class<?>[] types = constructor.getParameterTypes();
                final Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++)
                    args[i] = types[i] == Looper.class ? Looper.getMainLooper() : null;
                constructor.newInstance(args);
            }
        }
    }

    @Test
    public void callbacksGoToTheManagedSide() {
        // The first test shows the constructors return normally, so the UnsatisfiedLinkError each
        // lambda must raise comes from the callback call itself.
        assertThrows(UnsatisfiedLinkError.class, () -> new BluetoothCommService().onCreate());
        assertThrows(UnsatisfiedLinkError.class, () -> new BluetoothCommService_BleProfileListener().onBleConnected(null));
        assertThrows(UnsatisfiedLinkError.class, () -> new BluetoothCommService_BleScanListener().onBleScanResult(1, null));
        assertThrows(UnsatisfiedLinkError.class, () -> new BLEService().onBind(null));
        assertThrows(UnsatisfiedLinkError.class, () -> new BLEService_HoneywellBluetoothGatt().onMtuChanged(null, 23, 0));
        assertThrows(UnsatisfiedLinkError.class, () -> new BLEService_IncomingHandler().handleMessage(new Message()));
    }
}
