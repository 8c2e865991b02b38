/*
 * Java peer for a managed vertical progress bar renderer built on
 * crc643f46942d9dd1fff9.ProgressBarRenderer. Class loading registers it with the Mono runtime.
 * Each constructor creates the Android base view and then activates the matching managed object
 * with the same arguments. The IGCUserPeer methods manage refList, which keeps runtime-requested
 * objects reachable.
 */
package ralriria;

public class VerticalProgressBarRenderer
	extends crc643f46942d9dd1fff9.ProgressBarRenderer
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Method table given to Runtime.register, listing Java methods to bind to managed handlers.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.VerticalProgressBarRenderer, OnePokerMongolia.Android", VerticalProgressBarRenderer.class, __md_methods);
	}


	public VerticalProgressBarRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The exact-class check means subclass instances are not activated by this constructor.
		// The managed signature names three types, in the order of the argument array.
		if (getClass () == VerticalProgressBarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.VerticalProgressBarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public VerticalProgressBarRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == VerticalProgressBarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.VerticalProgressBarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public VerticalProgressBarRenderer (android.content.Context context)
	{
		super (context);
		// Runs after super so that this is a fully built view when passed to Activate.
		if (getClass () == VerticalProgressBarRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.VerticalProgressBarRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add; until then it is null.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Guarded against the null list; an existing list is emptied and kept.
		if (refList != null)
			refList.clear ();
	}
}
