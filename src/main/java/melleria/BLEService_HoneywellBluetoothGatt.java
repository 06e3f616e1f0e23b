/*
 * A BluetoothGattCallback that passes ten GATT events, from connection changes to MTU updates, to
 * a managed implementation. Each public override calls a native method with the same arguments in
 * the same order and does no work in Java. The static block registers those native methods with
 * their managed handlers, so registration is complete before any callback can reach them.
 * Callbacks not overridden here keep BluetoothGattCallback's default behaviour, and each managed
 * handler runs on whatever thread Android used to deliver the event.
 */
package melleria;

public class BLEService_HoneywellBluetoothGatt
	extends android.bluetooth.BluetoothGattCallback
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Binds the Java callbacks below to their managed implementations.
	static {
		// Each entry holds the native method name, its JNI signature and the managed handler
		// getter, separated by colons and ended by a newline. For example,
		// (Landroid/bluetooth/BluetoothGatt;II)V means a BluetoothGatt and two ints, returning
		// void.
		__md_methods = 
			"n_onConnectionStateChange:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnConnectionStateChange_Landroid_bluetooth_BluetoothGatt_IIHandler\n" +
			"n_onServicesDiscovered:(Landroid/bluetooth/BluetoothGatt;I)V:GetOnServicesDiscovered_Landroid_bluetooth_BluetoothGatt_IHandler\n" +
			"n_onCharacteristicRead:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;I)V:GetOnCharacteristicRead_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_IHandler\n" +
			"n_onCharacteristicWrite:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;I)V:GetOnCharacteristicWrite_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_IHandler\n" +
			"n_onCharacteristicChanged:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnCharacteristicChanged_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_Handler\n" +
			"n_onDescriptorRead:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattDescriptor;I)V:GetOnDescriptorRead_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattDescriptor_IHandler\n" +
			"n_onDescriptorWrite:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattDescriptor;I)V:GetOnDescriptorWrite_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattDescriptor_IHandler\n" +
			"n_onReliableWriteCompleted:(Landroid/bluetooth/BluetoothGatt;I)V:GetOnReliableWriteCompleted_Landroid_bluetooth_BluetoothGatt_IHandler\n" +
			"n_onReadRemoteRssi:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnReadRemoteRssi_Landroid_bluetooth_BluetoothGatt_IIHandler\n" +
			"n_onMtuChanged:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnMtuChanged_Landroid_bluetooth_BluetoothGatt_IIHandler\n" +
			"";
		mono.android.Runtime.register ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+HoneywellBluetoothGatt, Honeywell.GLSS.Tools.DeviceCommunicator.Android", BLEService_HoneywellBluetoothGatt.class, __md_methods);
	}


	public BLEService_HoneywellBluetoothGatt ()
	{
		super ();
		// The peer is activated only for this exact class, so a Java subclass is not activated
		// twice.
		if (getClass () == BLEService_HoneywellBluetoothGatt.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+HoneywellBluetoothGatt, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * status is the GATT result and newState the new connection state. Both reach the managed side
	 * unchanged, so it decides what a failing status means.
	 */
	public void onConnectionStateChange (android.bluetooth.BluetoothGatt gatt, int status, int newState)
	{
		n_onConnectionStateChange (gatt, status, newState);
	}

	private native void n_onConnectionStateChange (android.bluetooth.BluetoothGatt gatt, int status, int newState);


	/**
	 * Called when service discovery finishes. The status is forwarded whether discovery succeeded
	 * or failed.
	 */
	public void onServicesDiscovered (android.bluetooth.BluetoothGatt gatt, int status)
	{
		n_onServicesDiscovered (gatt, status);
	}

	private native void n_onServicesDiscovered (android.bluetooth.BluetoothGatt gatt, int status);


	/**
	 * Reports the outcome of a characteristic read, passing the characteristic object and status
	 * unchanged.
	 */
	public void onCharacteristicRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status)
	{
		n_onCharacteristicRead (gatt, characteristic, status);
	}

	private native void n_onCharacteristicRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status);


	/**
	 * Reports the outcome of a characteristic write in the same way as the read callback.
	 */
	public void onCharacteristicWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status)
	{
		n_onCharacteristicWrite (gatt, characteristic, status);
	}

	private native void n_onCharacteristicWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status);


	/**
	 * This is the notification or indication path. Unlike the read and write callbacks it carries
	 * no status, so its JNI signature lists only two object arguments.
	 */
	public void onCharacteristicChanged (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic)
	{
		n_onCharacteristicChanged (gatt, characteristic);
	}

	private native void n_onCharacteristicChanged (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic);


	/**
	 * Descriptor reads and writes mirror the characteristic callbacks, each passing the descriptor
	 * plus a status.
	 */
	public void onDescriptorRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status)
	{
		n_onDescriptorRead (gatt, descriptor, status);
	}

	private native void n_onDescriptorRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status);


	public void onDescriptorWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status)
	{
		n_onDescriptorWrite (gatt, descriptor, status);
	}

	private native void n_onDescriptorWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status);


	/**
	 * Reports that a reliable write transaction completed, carrying only a status.
	 */
	public void onReliableWriteCompleted (android.bluetooth.BluetoothGatt gatt, int status)
	{
		n_onReliableWriteCompleted (gatt, status);
	}

	private native void n_onReliableWriteCompleted (android.bluetooth.BluetoothGatt gatt, int status);


	/**
	 * The order is rssi, then status, as in the platform callback. Swapping them would hand the
	 * managed side a status as signal strength.
	 */
	public void onReadRemoteRssi (android.bluetooth.BluetoothGatt gatt, int rssi, int status)
	{
		n_onReadRemoteRssi (gatt, rssi, status);
	}

	private native void n_onReadRemoteRssi (android.bluetooth.BluetoothGatt gatt, int rssi, int status);


	/**
	 * mtu also comes before status here, and the mtu value is in bytes.
	 */
	public void onMtuChanged (android.bluetooth.BluetoothGatt gatt, int mtu, int status)
	{
		n_onMtuChanged (gatt, mtu, status);
	}

	private native void n_onMtuChanged (android.bluetooth.BluetoothGatt gatt, int mtu, int status);

	/**
	 * Holds strong references added by the runtime, keeping each object reachable as long as this
	 * callback is. The list is created lazily on the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list allocated, so later adds reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
