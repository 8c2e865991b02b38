package net.syvodor.snap.camera;

import android.app.Activity;
import android.graphics.Rect;

import io.gallero.sdk.barcode.ZXingBarcodeDetector;
import io.gallero.sdk.barcode.entity.BarcodeFormat;

import java.util.Collections;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class LicenceGatedFrameHandlersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final byte[] frame = JpegCameraShadow.previewFrame(640, 480);

    @Test
    public void contourFramesEndInLicenceRefusal() {
        GalleroCameraView view = new GalleroCameraView(activity);
        AutoSnappingController.attach(view);
        view.onResume();
        assertRefused(() -> JpegCameraShadow.lastOpened().invokePreviewCallback(frame));

        ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(activity);
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(frame, 640, 480, 90, null));
    }

    @Test
    public void barcodeFramesEndInLicenceRefusalUnlessScanningIsDisabled() {
        ZXingBarcodeDetector detector = new ZXingBarcodeDetector(activity);
        detector.setBarcodeFormatsFilter(Collections.singletonList(BarcodeFormat.QR_CODE));
        assertRefused(() -> detector.decodeWithState(frame, 640, 480, 90));
        assertRefused(() -> detector.decodeWithState(frame, 640, 480, 90, new Rect(0, 0, 100, 100)));
        detector.enableBarcodeScan(false);
        assertNull(detector.decodeWithState(frame, 640, 480, 90));
        assertNull(detector.decodeWithState(frame, 640, 480, 90, new Rect(0, 0, 100, 100)));

        GalleroCameraView view = new GalleroCameraView(activity);
        BarcodeDetectorFrameHandler handler = BarcodeDetectorFrameHandler.attach(view, new GalleroSDK());
        view.onResume();
        assertRefused(() -> JpegCameraShadow.lastOpened().invokePreviewCallback(frame));
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(frame, 640, 480, 90, null));
    }

    private static void assertRefused(ThrowingRunnable runnable) {
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.",
                assertThrows(RuntimeException.class, runnable).getMessage());
    }
}
