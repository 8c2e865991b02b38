/*
 * Stand-in for the Xamarin.Forms Java peer crc643f46942d9dd1fff9.WebViewRenderer,
 * the renderer of the web view, a view renderer.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewRenderer extends ViewRenderer_2 {

    public WebViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRenderer(Context context) {
        super(context);
    }
}
