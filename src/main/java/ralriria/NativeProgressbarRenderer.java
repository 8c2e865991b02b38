/*
 * Java side of a managed progress bar renderer built on crc643f46942d9dd1fff9.ProgressBarRenderer.
 * Class initialization registers it with the Mono runtime, and that happens before any constructor
 * can run. Each constructor builds the Java view first and then asks TypeManager to create the
 * paired managed object. The IGCUserPeer methods let the runtime keep objects alive through
 * refList.
 */
package ralriria;

public class NativeProgressbarRenderer
	extends crc643f46942d9dd1fff9.ProgressBarRenderer
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Method table handed to Runtime.register in the static block, naming Java methods whose calls
	 * are routed to managed handlers.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.NativeProgressbarRenderer, OnePokerMongolia.Android", NativeProgressbarRenderer.class, __md_methods);
	}


	public NativeProgressbarRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Activation runs only when the runtime class is exactly this one; for a subclass instance
		// the check is false and no managed object is activated here.
		if (getClass () == NativeProgressbarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeProgressbarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public NativeProgressbarRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == NativeProgressbarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeProgressbarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public NativeProgressbarRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == NativeProgressbarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeProgressbarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first add, and duplicate objects are kept.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Before any add the list is still null and clearing does nothing; after that, the same
		// list object is emptied and reused.
		if (refList != null)
			refList.clear ();
	}
}
