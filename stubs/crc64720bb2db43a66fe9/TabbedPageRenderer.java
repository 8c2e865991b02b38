/*
 * Stand-in for the Xamarin.Forms Java peer crc64720bb2db43a66fe9.TabbedPageRenderer,
 * the AppCompat renderer of the tabbed page, a visual element renderer.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc64720bb2db43a66fe9;

import android.content.Context;
import android.util.AttributeSet;

public class TabbedPageRenderer extends crc643f46942d9dd1fff9.VisualElementRenderer_1 {

    public TabbedPageRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabbedPageRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabbedPageRenderer(Context context) {
        super(context);
    }
}
