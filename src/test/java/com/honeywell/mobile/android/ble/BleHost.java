package com.honeywell.mobile.android.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.honeywell.mobile.android.ble.profile.HONBleService;
import com.honeywell.mobile.android.ble.scanner.HONScannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric, shared by the example and the tests: what Android does for
 * the library (the BLE feature, the adapter, creating the services it binds and answering its
 * binds). It holds no project logic.
 */
public class BleHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    public BleHost(final boolean adapterOn) {
        // Without the BLE feature, getInstance throws BtNotSupportedException.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With false, the manager enables the adapter itself and waits for a STATE_ON broadcast;
        // sendState supplies that broadcast.
        shadowOf(adapter).setEnabled(adapterOn);
        provide(HONScannerService.class);
        provide(HONBleService.class);
    }

    private void provide(final Class<? extends Service> type) {
        // Each service is created once, up front. Every bind of its intent gets the same binder,
        // standing in for the system starting the service.
        final ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
        services.add(controller);
        final ComponentName component = new ComponentName(app, type);
        final Intent intent = new Intent(type.getName()).setComponent(component);
        // Binds match on this intent, with its action and component both set.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
    }

    /** The adapter's state broadcast, which enable() does not send under Robolectric. */
    public void sendState(final int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    /**
     * Waits until the service's request dispatcher has finished the request it is running
     * (Robolectric's GATT sets its connection state only after its callback returns), runs what is
     * due on the main thread (service connections, broadcasts, posted calls), then waits until the
     * manager's worker thread has run what it was given.
     */
    public static void idle() {
        idleThread("HONRequestDispatcher");
        shadowOf(Looper.getMainLooper()).idle();
        idleThread(HONBleManager.class.getSimpleName());
    }

    /**
     * Threads are matched by name. If the dispatcher or worker thread is renamed, idle stops
     * waiting for it without any error, and tests race. Threads that have ended are skipped.
     */
    private static void idleThread(final String name) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive() && looper.getThread().getName().equals(name))
                shadowOf(looper).idle();
        }
    }

    /**
     * This destroys the services in the order they were created.
     */
    public void destroy() {
        for (ServiceController<? extends Service> controller : services)
            controller.destroy();
    }
}
