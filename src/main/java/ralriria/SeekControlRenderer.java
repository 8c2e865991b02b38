/*
 * Java peer for a managed seek control renderer on top of crc643f46942d9dd1fff9.ViewRenderer_2.
 * Class initialization registers the managed type name with the Mono runtime. Each constructor
 * first builds the Android view through super, then calls TypeManager.Activate to create the
 * matching managed object. monodroidAddReference and monodroidClearReferences let the runtime hold
 * and drop extra Java objects in refList.
 */
package ralriria;

public class SeekControlRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Names the methods bound to managed handlers; Runtime.register reads it during class
	 * initialization.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.SeekControlRenderer, OnePokerMongolia.Android", SeekControlRenderer.class, __md_methods);
	}


	public SeekControlRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Only an object whose class is exactly SeekControlRenderer is activated here. The managed
		// signature lists Context, IAttributeSet and System.Int32 in that order, one per array
		// element.
		if (getClass () == SeekControlRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SeekControlRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public SeekControlRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// The two-argument variant drops the Int32 entry from both the type list and the array.
		if (getClass () == SeekControlRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SeekControlRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public SeekControlRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == SeekControlRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.SeekControlRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on demand at the first add, with duplicates allowed.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// The null check covers peers that never received a reference.
		if (refList != null)
			refList.clear ();
	}
}
