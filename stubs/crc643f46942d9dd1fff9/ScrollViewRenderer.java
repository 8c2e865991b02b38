/*
 * Stand-in for the Xamarin.Forms Java peer crc643f46942d9dd1fff9.ScrollViewRenderer,
 * the renderer of the scroll view, itself a scrolling view.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollViewRenderer extends android.widget.ScrollView {

    public ScrollViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewRenderer(Context context) {
        super(context);
    }
}
