/*
 * Checks how GalleroCameraView places its preview surface, its first child, in a 1000x1000 view
 * for both preview modes. The camera is JpegCameraShadow's back camera, mounted at 90 degrees.
 */
package net.syvodor.snap.camera;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class GalleroCameraViewTest {

    @Test
    public void previewModeFillsOrFitsTheView() {
        GalleroCameraView view = new GalleroCameraView(Robolectric.buildActivity(Activity.class).setup().get());
        // Resuming starts the camera before any layout is checked.
        view.onResume();
        View surface = view.getChildAt(0);
        // The 640x480 preview stands upright as 480x640 in the 1000x1000 view.
        view.setPreviewMode(CameraPreviewMode.FILL_IN);
        layOut(view);
        // FILL_IN covers the view: a width of 1000 makes the height 1000·640/480 ≈ 1333, centred
        // as -166 to 1167.
        assertEquals(Arrays.asList(0, -166, 1000, 1167), Arrays.asList(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));
        view.setPreviewMode(CameraPreviewMode.FIT_IN);
        layOut(view);
        // FIT_IN fits inside the view: a height of 1000 makes the width 750, centred as 125 to
        // 875.
        assertEquals(Arrays.asList(125, 0, 875, 1000), Arrays.asList(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));
    }

    private static void layOut(View view) {
        // Measuring exactly 1000 by 1000 before layout gives the view a fixed box in which to
        // place the surface.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 1000, 1000);
    }
}
