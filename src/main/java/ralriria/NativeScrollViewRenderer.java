/*
 * Java peer for a managed scroll view renderer derived from
 * crc643f46942d9dd1fff9.ScrollViewRenderer. Registration in the static initializer ties this class
 * to its managed type name before any instance exists. Every constructor passes its arguments to
 * the Java base first. It then activates the managed counterpart with the same arguments, so the
 * Java view and managed object start out paired. refList holds objects the runtime asks this peer
 * to keep reachable.
 */
package ralriria;

public class NativeScrollViewRenderer
	extends crc643f46942d9dd1fff9.ScrollViewRenderer
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Registration input listing overridden methods to bind to managed code; the static block
	 * passes it to Runtime.register.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.NativeScrollViewRenderer, OnePokerMongolia.Android", NativeScrollViewRenderer.class, __md_methods);
	}


	public NativeScrollViewRenderer (android.content.Context context)
	{
		super (context);
		// The second Activate argument lists the managed parameter types separated by ':', in the
		// same order as the Java array; here a single Context maps to Android.Content.Context.
		if (getClass () == NativeScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeScrollViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public NativeScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == NativeScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeScrollViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public NativeScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The exact-class check keeps activation from running for subclasses. With three arguments
		// the type list has three ':'-separated parts, and the int becomes System.Int32 from
		// mscorlib.
		if (getClass () == NativeScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeScrollViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazily allocated so peers that never receive a reference carry no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Guarded because clear may be requested before any reference was added.
		if (refList != null)
			refList.clear ();
	}
}
