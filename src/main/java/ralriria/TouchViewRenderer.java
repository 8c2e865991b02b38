/*
 * Java peer for a managed touch-handling renderer on
 * crc643f46942d9dd1fff9.VisualElementRenderer_1. Its one overridden callback, onTouchEvent, passes
 * each MotionEvent to a native method that __md_methods binds to a managed handler at
 * registration. Constructors create the base view and then activate the paired managed object.
 * refList keeps objects reachable for the runtime.
 */
package ralriria;

public class TouchViewRenderer
	extends crc643f46942d9dd1fff9.VisualElementRenderer_1
	implements
		mono.android.IGCUserPeer
{
	/**
	 * The signature (Landroid/view/MotionEvent;)Z means one MotionEvent argument returning
	 * boolean, which must match n_onTouchEvent.
	 */
	public static final String __md_methods = 
		"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
		"";
	// Binds this Java peer to its managed type and its overridden methods
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.TouchViewRenderer, OnePokerMongolia.Android", TouchViewRenderer.class, __md_methods);
	}


	public TouchViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Activation happens only when the object is exactly a TouchViewRenderer. The three
		// managed types line up with the three array elements.
		if (getClass () == TouchViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TouchViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public TouchViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == TouchViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TouchViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public TouchViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == TouchViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TouchViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// The result comes from the managed handler without change. Under Android's View contract,
		// returning true marks the event as consumed, so it decides whether later events in the
		// gesture reach this view.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated lazily; every add appends, duplicates included.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing does nothing before the first add.
		if (refList != null)
			refList.clear ();
	}
}
