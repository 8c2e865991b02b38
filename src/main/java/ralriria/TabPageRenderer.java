/*
 * Java peer for a managed tabbed page renderer built on crc64720bb2db43a66fe9.TabbedPageRenderer.
 * It overrides two Android view callbacks, window attach and layout, and forwards each one to a
 * native method. Runtime.register binds those native methods to the managed handlers listed in
 * __md_methods. Constructors build the base view, then activate the managed object, and refList
 * holds runtime-pinned objects.
 */
package ralriria;

public class TabPageRenderer
	extends crc64720bb2db43a66fe9.TabbedPageRenderer
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each line has the form name:JNI signature:handler. (ZIIII)V is one boolean and four ints
	 * returning void, matching n_onLayout, and ()V matches n_onAttachedToWindow. Renaming a native
	 * method or changing its parameters requires changing the matching entry.
	 */
	public static final String __md_methods = 
		"n_onAttachedToWindow:()V:GetOnAttachedToWindowHandler\n" +
		"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
		"";
	// Binds this Java peer to its managed type and its overridden methods
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.TabPageRenderer, OnePokerMongolia.Android", TabPageRenderer.class, __md_methods);
	}


	public TabPageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Runs only for direct instances; the managed signature lists three types, matching the
		// array.
		if (getClass () == TabPageRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TabPageRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public TabPageRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == TabPageRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TabPageRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public TabPageRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == TabPageRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.TabPageRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onAttachedToWindow ()
	{
		// The body does no Java work of its own and does not call the Java base method, so any
		// base behaviour depends on the managed handler.
		n_onAttachedToWindow ();
	}

	private native void n_onAttachedToWindow ();


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		// All five layout values are passed unchanged to the native method bound by the (ZIIII)V
		// entry.
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first add; duplicates are kept.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// No-op while the list has never been created.
		if (refList != null)
			refList.clear ();
	}
}
