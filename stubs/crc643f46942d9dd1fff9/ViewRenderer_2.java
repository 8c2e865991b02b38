/*
 * Stand-in for the Xamarin.Forms Java peer crc643f46942d9dd1fff9.ViewRenderer_2,
 * the base of the renderers of views, a visual element renderer.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class ViewRenderer_2 extends VisualElementRenderer_1 {

    public ViewRenderer_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewRenderer_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewRenderer_2(Context context) {
        super(context);
    }
}
