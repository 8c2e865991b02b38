/*
 * Stand-in for the Xamarin.Forms Java peer crc643f46942d9dd1fff9.VisualElementRenderer_1,
 * the base of the renderers of visual elements: a view group laying out the element's native views.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class VisualElementRenderer_1 extends android.widget.FrameLayout {

    public VisualElementRenderer_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VisualElementRenderer_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualElementRenderer_1(Context context) {
        super(context);
    }
}
