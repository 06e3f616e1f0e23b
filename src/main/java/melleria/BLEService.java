/*
 * An Android Service whose onCreate and onBind are passed straight to managed code through native
 * methods. The static block must register those methods before either can be called, and the
 * constructor then creates the managed peer.
 */
package melleria;

public class BLEService
	extends android.app.Service
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Binds the Java methods below to their managed implementations.
	static {
		__md_methods = 
			"n_onCreate:()V:GetOnCreateHandler\n" +
			"n_onBind:(Landroid/content/Intent;)Landroid/os/IBinder;:GetOnBind_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService, Honeywell.GLSS.Tools.DeviceCommunicator.Android", BLEService.class, __md_methods);
	}


	public BLEService ()
	{
		super ();
		// The managed peer is activated only when this exact class is built, so a Java subclass
		// runs its own activation instead of a second one.
		if (getClass () == BLEService.class)
			mono.android.TypeManager.Activate ("Honeywell.GLSS.Tools.DeviceCommunicator.Droid.Communicator.Bluetooth.BLEService, Honeywell.GLSS.Tools.DeviceCommunicator.Android", "", this, new java.lang.Object[] {  });
	}


	public void onCreate ()
	{
		n_onCreate ();
	}

	private native void n_onCreate ();


	public android.os.IBinder onBind (android.content.Intent intent)
	{
		return n_onBind (intent);
	}

	private native android.os.IBinder n_onBind (android.content.Intent intent);

	/**
	 * Keeps each added object reachable for as long as this service is. The list is created on the
	 * first add, and clearing empties it but keeps it.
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
