package net.syvodor.snap.lib.detector;

import static io.gallero.sdk.persistence.TestPictures.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.List;

import net.syvodor.snap.camera.ContourDetectorFrameHandler;
import net.syvodor.snap.entity.OptimizationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContourDetectorTest {

    /** The luminance plane of an NV21 frame, followed by a neutral chroma plane. */
    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) luminance(bitmap.getPixel(x, y));
            }
        }
        return frame;
    }

    @Test
    public void detectsDocumentCornersAndCropsIt() {
        ContourDetector detector = new ContourDetector();
        for (DetectionResult result : new DetectionResult[]{detector.detect(document()), detector.detect(nv21(document()), 400, 300)}) {
            assertEquals(DetectionResult.OK, result);
            List<PointF> polygon = detector.getPolygonF();
            for (int i = 0; i < 4; i++) {
                assertEquals(CORNERS[2 * i] / 400, polygon.get(i).x, 0.01);
                assertEquals(CORNERS[2 * i + 1] / 300, polygon.get(i).y, 0.01);
                assertEquals(CORNERS[2 * i], detector.getPolygon().get(i).x, 3);
            }
        }

        Bitmap cropped = detector.processImageF(document(), detector.getPolygonF(), OptimizationType.BLACK_AND_WHITE.getCode());
        assertEquals(280, cropped.getWidth(), 2);
        assertEquals(210, cropped.getHeight(), 2);
        // Only the document is left, and black and white turns it white.
        assertEquals(0xFFFFFFFF, cropped.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, cropped.getPixel(140, 105));

        // The accepted scores decide: the document covers under half the frame.
        detector.setAcceptedSizeScore(100);
        assertEquals(DetectionResult.OK_BUT_TOO_SMALL, detector.detect(document()));
        assertEquals(4, detector.getPolygonF().size());
        // Its corners are a few degrees off square.
        detector.setAcceptedSizeScore(0);
        detector.setAcceptedAngleScore(100);
        assertEquals(DetectionResult.OK_BUT_BAD_ANGLES, detector.detect(document()));
    }

    @Test
    public void emptyFramesGiveTheirErrors() {
        ContourDetector detector = new ContourDetector();
        assertEquals(DetectionResult.OK, detector.detect(document()));
        assertEquals(DetectionResult.ERROR_TOO_DARK, detector.detect(dark()));
        assertTrue(detector.getPolygonF().isEmpty());
        assertEquals(0, detector.getDetectionScore(), 0);

        Bitmap grey = dark();
        grey.eraseColor(0xFF909090);
        assertEquals(DetectionResult.ERROR_NOTHING_DETECTED, detector.detect(grey));

        // Light specks far apart are no document.
        Bitmap specks = dark();
        Canvas canvas = new Canvas(specks);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawRect(CORNERS[i], CORNERS[i + 1], CORNERS[i] + 3, CORNERS[i + 1] + 3, paint);
        }
        assertEquals(DetectionResult.ERROR_TOO_NOISY, detector.detect(specks));
        assertTrue(detector.getPolygon().isEmpty());
    }

    @Test
    public void frameHandlerIsLicenceGatedUnlessDisabled() {
        ContourDetectorFrameHandler handler = new ContourDetectorFrameHandler(RuntimeEnvironment.getApplication());
        byte[] frame = nv21(document());
        try {
            handler.handleFrame(frame, 400, 300, 0, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(frame, 400, 300, 0, null));
    }
}
