/*
 * An android.os.Binder registered with the managed runtime so that each of its three constructors
 * can create a managed peer. Each constructor first runs a Binder constructor. It then passes
 * activation a signature string naming the managed parameter types, which must line up one for one
 * with the argument array.
 */
package melleria;

public class BLEService_BLEServiceBinder
	extends android.os.Binder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers this wrapper with the managed runtime; it overrides no methods.
	static {
		// The list is empty because no Java method here is forwarded to managed code.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+BLEServiceBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android", BLEService_BLEServiceBinder.class, __md_methods);
	}


	public BLEService_BLEServiceBinder ()
	{
		super ();
		// This class check skips activation when a Java subclass is being built, so that subclass
		// can activate its own peer.
		if (getClass () == BLEService_BLEServiceBinder.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+BLEServiceBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "", this, new java.lang.Object[] {  });
	}


	public BLEService_BLEServiceBinder (java.lang.String descriptor)
	{
		super (descriptor);
		// The descriptor reaches both Binder's String constructor and the managed constructor,
		// whose single parameter type is named in the second argument.
		if (getClass () == BLEService_BLEServiceBinder.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+BLEServiceBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "System.String, mscorlib", this, new java.lang.Object[] { descriptor });
	}


	public BLEService_BLEServiceBinder (melleria.BLEService service)
	{
		// Only the managed constructor receives the service, while Binder itself is built with no
		// arguments.
		super ();
		if (getClass () == BLEService_BLEServiceBinder.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+BLEServiceBinder, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService, Honeywell.GLSS.Tools.DeviceCommunicator.Android", this, new java.lang.Object[] { service });
	}

	/**
	 * Each object added here stays reachable while this binder is. Clearing drops them all but
	 * keeps the list for later adds.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
