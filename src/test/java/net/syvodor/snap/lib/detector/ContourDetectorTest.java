/*
 * Checks the contour detector on TestPictures images. On the 400 by 300 document picture it
 * reports OK and a four-point polygon whose corners equal CORNERS scaled to the range 0 to 1.
 * Cropping with the black-and-white filter gives a white bitmap of about 280 by 210. Dark and
 * uniform grey frames give their own error results, and after the dark frame the polygon is empty.
 */
package net.syvodor.snap.lib.detector;

import static io.gallero.sdk.persistence.TestPictures.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

import net.syvodor.snap.entity.OptimizationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContourDetectorTest {

    @Test
    public void detectsDocumentCornersCropsItAndNamesEmptyFrames() {
        ContourDetector detector = new ContourDetector();
        assertEquals(DetectionResult.OK, detector.detect(document()));
        List<PointF> polygon = detector.getPolygonF();
        for (int i = 0; i < 4; i++) {
            // CORNERS holds x,y pixel pairs in corner order; dividing by 400 and 300 turns them
            // into the fractions getPolygonF returns.
            assertEquals(CORNERS[2 * i] / 400, polygon.get(i).x, 0.01);
            assertEquals(CORNERS[2 * i + 1] / 300, polygon.get(i).y, 0.01);
        }

        Bitmap cropped = detector.processImageF(document(), polygon, OptimizationType.BLACK_AND_WHITE.getCode());
        assertEquals(280, cropped.getWidth(), 2);
        assertEquals(210, cropped.getHeight(), 2);
        // Only the document is left, and black and white turns it white.
        assertEquals(0xFFFFFFFF, cropped.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, cropped.getPixel(140, 105));

        assertEquals(DetectionResult.ERROR_TOO_DARK, detector.detect(dark()));
        assertTrue(detector.getPolygonF().isEmpty());
        Bitmap grey = dark();
        // The uniform mid-grey frame is bright enough not to be reported as too dark, yet yields
        // no document contour.
        grey.eraseColor(0xFF909090);
        assertEquals(DetectionResult.ERROR_NOTHING_DETECTED, detector.detect(grey));
    }
}
