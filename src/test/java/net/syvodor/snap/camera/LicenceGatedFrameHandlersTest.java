/*
 * Exercises the licence-gated paths of the camera frame handlers under Robolectric, using a
 * shadowed camera that supplies a 640 by 480 preview frame. Disabled handlers, and a barcode
 * detector with scanning turned off, are fed that frame directly and must return false or null.
 * Enabled handlers are attached to a camera view and the view is resumed. Pushing the frame
 * through the last opened camera's preview callback must then throw the licence refusal that
 * assertRefused compares.
 */
package net.syvodor.snap.camera;

import android.app.Activity;
import android.graphics.Rect;

import io.gallero.sdk.barcode.ZXingBarcodeDetector;

import net.syvodor.snap.GalleroSDK;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * What the screen tests don't reach: disabled handlers and scanning, and the frame handlers that no
 * screen attaches (auto-snapping's own, the barcode one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class LicenceGatedFrameHandlersTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own set-up activity
     * for its handlers and views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every call below passes this frame with the same 640 by 480 size and rotation 90.
     */
    private final byte[] frame = JpegCameraShadow.previewFrame(640, 480);

    @Test
    public void disabledContourHandlerAndBarcodeScanningHandNothingOn() {
        ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(activity);
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(frame, 640, 480, 90, null));

        ZXingBarcodeDetector detector = new ZXingBarcodeDetector(activity);
        detector.enableBarcodeScan(false);
        // Both decode overloads, with and without a crop rectangle, give null while scanning is
        // off.
        assertNull(detector.decodeWithState(frame, 640, 480, 90));
        assertNull(detector.decodeWithState(frame, 640, 480, 90, new Rect(0, 0, 100, 100)));
    }

    @Test
    public void autoSnappingWithItsOwnHandlerEndsInLicenceRefusal() {
        GalleroCameraView view = new GalleroCameraView(activity);
        AutoSnappingController.attach(view);
        // The next line reads lastOpened(), so the view is resumed first to open the shadow
        // camera.
        view.onResume();
        assertRefused(() -> JpegCameraShadow.lastOpened().invokePreviewCallback(frame));
    }

    @Test
    public void barcodeFrameHandlerEndsInLicenceRefusalUnlessDisabled() {
        GalleroCameraView view = new GalleroCameraView(activity);
        BarcodeDetectorFrameHandler handler = BarcodeDetectorFrameHandler.attach(view, new GalleroSDK());
        view.onResume();
        assertRefused(() -> JpegCameraShadow.lastOpened().invokePreviewCallback(frame));
        // Once disabled, the same handler returns false instead of reaching the licence check that
        // just threw.
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(frame, 640, 480, 90, null));
    }

    /**
     * The test fails unless the runnable throws a RuntimeException whose message matches the
     * licence text exactly; another exception type or wording fails it.
     */
    private static void assertRefused(ThrowingRunnable runnable) {
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.",
                assertThrows(RuntimeException.class, runnable).getMessage());
    }
}
