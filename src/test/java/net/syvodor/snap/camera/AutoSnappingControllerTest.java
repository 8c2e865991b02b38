package net.syvodor.snap.camera;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import net.syvodor.snap.lib.detector.DetectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class AutoSnappingControllerTest {

    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private ContourDetectorFrameHandler.ResultHandler controllerHandler;
    private int snaps;

    /**
     * The licence stops every frame before detection, so the detections reach the controller
     * here as the frame handler would hand them over.
     */
    @Test
    public void settingsDecideWhichDetectionsSnap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleroCameraView view = new GalleroCameraView(activity);
        AutoSnappingController controller = AutoSnappingController.attach(view, new ContourDetectorFrameHandler(activity) {
            @Override
            public void addResultHandler(ResultHandler handler) {
                controllerHandler = handler;
            }
        });
        controller.setAutoSnappingCallback(() -> {
            snaps++;
            return false;
        });
        view.onResume();
        // A snap waits 2 s after the last move; none was seen, and the clock starts near 0.
        mainLooper.idleFor(Duration.ofSeconds(3));

        // The first detection only starts the clock.
        assertEquals(0, detectAfter(0, DetectionResult.OK));
        assertEquals(1, detectAfter(1100, DetectionResult.OK));
        // Unless asked for, the callback's false hands on to takePicture(true), which focuses first.
        assertTrue(JpegCameraShadow.lastOpened().hasRequestedAutoFocus());

        assertEquals(1, detectAfter(1100, DetectionResult.OK_BUT_BAD_ASPECT_RATIO));
        controller.setIgnoreBadAspectRatio(true);
        assertEquals(2, detectAfter(1100, DetectionResult.OK_BUT_BAD_ASPECT_RATIO));

        // Sensitivity 0 waits 3 s between snaps, 1 none.
        controller.setSensitivity(0f);
        assertEquals(2, detectAfter(1100, DetectionResult.OK));
        controller.setSensitivity(1f);
        assertEquals(3, detectAfter(1, DetectionResult.OK));

        controller.setEnabled(false);
        assertEquals(3, detectAfter(1100, DetectionResult.OK));
        controller.setEnabled(true);
        view.onPause();
        assertEquals(3, detectAfter(1100, DetectionResult.OK));
    }

    private int detectAfter(long millis, DetectionResult result) {
        mainLooper.idleFor(Duration.ofMillis(millis));
        controllerHandler.handleResult(new ContourDetectorFrameHandler.DetectedFrame(result, Collections.emptyList(), 90, 640, 480, 80));
        mainLooper.idle();
        return snaps;
    }
}
