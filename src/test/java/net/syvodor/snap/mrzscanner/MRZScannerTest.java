/*
 * Checks MRZ recognition on frames drawn here: render writes monospace lines on white, turn
 * rotates a bitmap, and nv21 converts it to the byte layout the scanner reads. An upright two-line
 * passport zone must yield its parsed fields with valid check digits. A turned frame, passed with
 * rotation 90 and a finder rectangle, must still yield the document number. A disabled frame
 * handler must return false, and a bad OCR data directory must make the scanner constructor throw.
 */
package net.syvodor.snap.mrzscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

import net.syvodor.snap.blob.BlobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MRZScannerTest {
    // ICAO 9303's specimen passport (TD3).
    private static final String[] PASSPORT = {
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10"};

    /**
     * Built once per test instance, from MRZ blob data found through the application context.
     */
    private final MRZScanner scanner = new MRZRecognizerScanner(new BlobManager(RuntimeEnvironment.getApplication()));

    @Test
    public void passportZoneGivesItsFields() {
        Bitmap frame = render(PASSPORT);
        // The rotation is 0 because the rendered frame is already upright.
        MRZRecognitionResult result = scanner.recognizeMRZ(nv21(frame), frame.getWidth(), frame.getHeight(), 0);
        assertEquals("P", result.documentType);
        assertEquals("L898902C3", result.documentNumber);
        assertEquals("ERIKSSON", result.lastName);
        assertEquals("ANNA MARIA", result.firstName);
        assertEquals("UTO", result.nationality);
        assertEquals("740812", result.dateOfBirth);
        assertEquals("F", result.sex);
        assertEquals("120415", result.dateOfExpiry);
        assertEquals("ZE184226B", result.optionalData);
        assertTrue(result.checkDigitsValid);
    }

    @Test
    public void finderAreaOfATurnedFrameFrameHandlerOffAndMissingOcrData() {
        // A frame a camera gives a quarter turned; a line of fillers lies outside the finder area.
        Bitmap turned = turn(render(PASSPORT[0], PASSPORT[1], "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<"));
        byte[] nv21 = nv21(turned);
        // After the counterclockwise turn, rows of the rendered bitmap become columns. The
        // passport lines, with baselines at y 110 and 190, therefore lie left of x 220, while the
        // filler line with its baseline at 270 falls outside this finder rectangle.
        MRZRecognitionResult result = scanner.recognizeMRZWithFinderOverlay(nv21, turned.getWidth(),
                turned.getHeight(), 90, new Rect(0, 0, 220, turned.getHeight()));
        assertEquals("L898902C3", result.documentNumber);
        assertTrue(result.checkDigitsValid);

        MRZScannerFrameHandler handler = new MRZScannerFrameHandler(RuntimeEnvironment.getApplication(), scanner);
        handler.setEnabled(false);
        assertFalse(handler.handleFrame(nv21, turned.getWidth(), turned.getHeight(), 90, null));

        // A missing data directory makes the constructor throw before any frame is scanned;
        // clearing the property in finally keeps later scanners working.
        System.setProperty("snap.ocr.data.dir", "/nonexistent");
        try {
            assertEquals("MRZ blob is not available.", assertThrows(RuntimeException.class,
                    () -> new MRZRecognizerScanner(new BlobManager(RuntimeEnvironment.getApplication()))).getMessage());
        } finally {
            System.clearProperty("snap.ocr.data.dir");
        }
    }

    /** Black monospace lines on white, 80 pixels apart. */
    public static Bitmap render(String... lines) {
        // The height is a 120-pixel margin plus 80 pixels per line, so two lines give a 1400 by
        // 280 bitmap and three give 1400 by 360.
        Bitmap bitmap = Bitmap.createBitmap(1400, 120 + 80 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 110 + 80 * i, paint);
        }
        return bitmap;
    }

    /** Turned a quarter counterclockwise: a quarter clockwise sets it upright. */
    public static Bitmap turn(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Rotating by -90 over the full source rectangle swaps width and height, so 1400 by 360
        // becomes 360 by 1400.
        matrix.postRotate(-90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /** The frame as a camera gives it: luminance, then neutral chroma. */
    public static byte[] nv21(Bitmap bitmap) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // hence width × height × 3 / 2 bytes. Filling everything with 128 first leaves the chroma
        // neutral.
        byte[] nv21 = new byte[argb.length * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < argb.length; i++) {
            // The weights 77, 150 and 29 sum to 256, so the shift by 8 divides by 256 and keeps
            // luma in 0 to 255: white gives 255 × 256 >> 8 = 255 and black gives 0.
            nv21[i] = (byte) ((Color.red(argb[i]) * 77 + Color.green(argb[i]) * 150 + Color.blue(argb[i]) * 29) >> 8);
        }
        return nv21;
    }
}
