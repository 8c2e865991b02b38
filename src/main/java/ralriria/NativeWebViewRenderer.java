/*
 * Java peer for a managed web view renderer built on crc643f46942d9dd1fff9.WebViewRenderer.
 * Loading the class registers it with the Mono runtime under its managed type name. Each
 * constructor then creates the base view and activates the managed object with matching argument
 * types. The two IGCUserPeer methods add to and empty refList on the runtime's request.
 */
package ralriria;

public class NativeWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Method table given to Runtime.register, naming Java methods whose calls go to managed
	 * handlers.
	 */
	public static final String __md_methods = 
		"";
	// Binds this Java peer to its managed type
	static {
		mono.android.Runtime.register ("OnePokerMongolia.Droid.CustomRenderer.NativeWebViewRenderer, OnePokerMongolia.Android", NativeWebViewRenderer.class, __md_methods);
	}


	public NativeWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// Runs only for exact instances of this class. The three Java arguments are wrapped in an
		// Object array, and their managed types are listed in that order in the signature string.
		if (getClass () == NativeWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public NativeWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// Two-argument form: the signature names Context and IAttributeSet, both from
		// Mono.Android.
		if (getClass () == NativeWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public NativeWebViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == NativeWebViewRenderer.class)
			mono.android.TypeManager.Activate ("OnePokerMongolia.Droid.CustomRenderer.NativeWebViewRenderer, OnePokerMongolia.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	// Objects kept reachable for the managed garbage collector
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use; each call appends, even if the object is already present.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing releases the held objects but keeps the list for later adds.
		if (refList != null)
			refList.clear ();
	}
}
