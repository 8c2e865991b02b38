package io.gallero.sdk.util;

import android.graphics.RectF;
import android.widget.ImageView;

public final class ImageViewScaleUtils {

    private ImageViewScaleUtils() {
    }

    /**
     * The scale that fits the rectangle, turned by the given degrees, inside the view's content
     * area without cropping (e.g. 2000x1000 in a 1000x1000 view: 0.5 unturned, 0.5 at 90).
     */
    public static float getFitScale(ImageView view, int rotationDegrees, RectF rect) {
        final boolean turned = Math.abs(rotationDegrees) % 180 == 90;
        final float width = turned ? rect.height() : rect.width();
        final float height = turned ? rect.width() : rect.height();
        final float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        final float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        return Math.min(viewWidth / width, viewHeight / height);
    }
}
