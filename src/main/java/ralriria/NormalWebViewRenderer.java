/*
 * Java peer for a managed renderer that extends the generic crc643f46942d9dd1fff9.ViewRenderer_2
 * rather than a web view base. The static block registers the managed type with the Mono runtime
 * when the class loads. The three constructors mirror the Android view constructors: each calls
 * super and then activates the managed peer. refList keeps objects alive for the runtime's garbage
 * collector.
 */
package ralriria;

public class NormalWebViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Table of overridden methods for Runtime.register, used by the static block.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.NormalWebViewRenderer, OnePokerMongolia.Android", NormalWebViewRenderer.class, __md_methods);
	}


	public NormalWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The getClass comparison limits activation to direct instances; a subclass skips it here.
		// The type list must stay in step with the argument array, or the managed constructor may
		// not be matched.
		if (getClass () == NormalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NormalWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public NormalWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == NormalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NormalWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public NormalWebViewRenderer (android.content.Context context)
	{
		// Base view construction must finish before activation, because Activate receives this as
		// the instance to pair.
		super (context);
		if (getClass () == NormalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NormalWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is built on the first add; null until then.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// If nothing was ever added, nothing is cleared.
		if (refList != null)
			refList.clear ();
	}
}
