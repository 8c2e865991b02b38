/*
 * Stand-in for the Xamarin.Forms Java peer crc643f46942d9dd1fff9.ProgressBarRenderer,
 * the renderer of the progress bar, a view renderer.
 * It keeps only what the app's renderer peers use: the three view constructors, and the view's methods
 * left overridable.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBarRenderer extends ViewRenderer_2 {

    public ProgressBarRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBarRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarRenderer(Context context) {
        super(context);
    }
}
