/*
 * Java peer for a managed slide menu renderer extending crc643f46942d9dd1fff9.ViewRenderer_2. The
 * static block registers it with the Mono runtime, so the binding exists before any constructor
 * runs. Each constructor delegates to the base view and then activates the paired managed object
 * with the same arguments. refList stores objects that the runtime pins through this peer.
 */
package ralriria;

public class SlideMenuDroidRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Lists the overridden methods for Runtime.register to bind to managed code.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.SlideMenuDroidRenderer, OnePokerMongolia.Android", SlideMenuDroidRenderer.class, __md_methods);
	}


	public SlideMenuDroidRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Activation is skipped for subclass instances, whose getClass differs. The argument array
		// order must match the ':'-separated managed types.
		if (getClass () == SlideMenuDroidRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SlideMenuDroidRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public SlideMenuDroidRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == SlideMenuDroidRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SlideMenuDroidRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public SlideMenuDroidRenderer (android.content.Context context)
	{
		super (context);
		// With a context alone, the signature names only Android.Content.Context.
		if (getClass () == SlideMenuDroidRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SlideMenuDroidRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated lazily on the first add.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing before any add is a no-op because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
