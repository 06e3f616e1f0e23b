/*
 * An android.os.Handler whose handleMessage is forwarded to a managed implementation, so messages
 * sent to it are processed by managed code on its Looper's thread. Its constructors mirror
 * Handler's, plus one taking the service. Each builds the Handler first and then activates the
 * managed peer with matching parameter types.
 */
package melleria;

public class BLEService_IncomingHandler
	extends android.os.Handler
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Binds handleMessage to its managed implementation.
	static {
		__md_methods = 
			"n_handleMessage:(Landroid/os/Message;)V:GetHandleMessage_Landroid_os_Message_Handler\n" +
			"";
		mono.android.Runtime.register ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", BLEService_IncomingHandler.class, __md_methods);
	}


	public BLEService_IncomingHandler ()
	{
		// Handler() binds to the calling thread's Looper, so this constructor needs a thread that
		// has one.
		super ();
		if (getClass () == BLEService_IncomingHandler.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "", this, new java.lang.Object[] {  });
	}


	public BLEService_IncomingHandler (android.os.Handler.Callback callback)
	{
		super (callback);
		// The Handler keeps the callback, and the managed constructor receives it too.
		if (getClass () == BLEService_IncomingHandler.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "Android.OS.Handler+ICallback, Mono.Android", this, new java.lang.Object[] { callback });
	}


	public BLEService_IncomingHandler (android.os.Looper looper)
	{
		super (looper);
		if (getClass () == BLEService_IncomingHandler.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "Android.OS.Looper, Mono.Android", this, new java.lang.Object[] { looper });
	}


	public BLEService_IncomingHandler (android.os.Looper looper, android.os.Handler.Callback callback)
	{
		super (looper, callback);
		// When there are several parameter types, the signature string joins them with a colon,
		// here Looper then callback, in the order of the argument array.
		if (getClass () == BLEService_IncomingHandler.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "Android.OS.Looper, Mono.Android:Android.OS.Handler+ICallback, Mono.Android", this, new java.lang.Object[] { looper, callback });
	}


	public BLEService_IncomingHandler (melleria.BLEService service)
	{
		// The service goes only to the managed constructor. The Handler still uses the calling
		// thread's Looper.
		super ();
		if (getClass () == BLEService_IncomingHandler.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService+IncomingHandler, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService, Honeywell.GLSS.Tools.DeviceCommunicator.Android", this, new java.lang.Object[] { service });
	}


	/**
	 * Handler's dispatch skips this method for messages posted as Runnables. It also skips it when
	 * a Callback given to the constructor returns true; otherwise the message reaches the managed
	 * handler here.
	 */
	public void handleMessage (android.os.Message message)
	{
		n_handleMessage (message);
	}

	private native void n_handleMessage (android.os.Message message);

	/**
	 * Each added object stays reachable while this handler is. Clearing removes them all but keeps
	 * the list.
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
