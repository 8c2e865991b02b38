/*
 * Checks the pay-form scanner on forms drawn as outlined boxes, each holding one field's text. An
 * NV21 frame built by the MRZ test helper is pre-verified, which counts its fields and keeps the
 * frame it was given. The frame is then recognized into typed fields in order. A turned BGR frame
 * goes through the BGR variants with rotation 90, and a bad OCR data directory makes the scanner
 * constructor throw.
 */
package net.syvodor.snap.payformscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import io.gallero.payformscanner.PayFormScanner.DetectionResult;
import io.gallero.payformscanner.model.RecognizedField;

import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.mrzscanner.MRZScannerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayFormScannerTest {
    private static final String[] FORM = {
            "Erika Mustermann", "DE89 3704 0044 0532 0130 00", "COBADEFFXXX", "250,00", "Invoice 4711"};

    @Test
    public void formFramePreVerifiesAndGivesItsFields() {
        // The scanner reads its OCR data through the blob manager at construction, which is where
        // missing data surfaces, as the second test shows.
        PayFormScanner scanner = new BlobPayFormScanner(new BlobManager(RuntimeEnvironment.getApplication()));
        Bitmap form = render(FORM);
        byte[] frame = MRZScannerTest.nv21(form);

        DetectionResult detection = scanner.preVerifyForm(frame, form.getWidth(), form.getHeight());
        assertEquals(5, detection.form.fieldCount);
        // assertSame checks identity: the detection result holds the very array passed in.
        assertSame(frame, detection.lastFrame);

        List<String> fields = new ArrayList<>();
        for (RecognizedField field : scanner.recognizeForm(frame, form.getWidth(), form.getHeight(), 0)) {
            fields.add(field.type + " " + field.value);
            assertTrue(field.confidence > 0.5f);
        }
        // Five boxes give six fields in this order. The IBAN comes back without its spaces, and a
        // BANK field that no box holds appears between IBAN and BIC.
        assertEquals(List.of("RECEIVER Erika Mustermann", "IBAN DE89370400440532013000", "BANK Commerzbank",
                "BIC COBADEFFXXX", "AMOUNT 250,00", "REFERENCE Invoice 4711"), fields);
    }

    @Test
    public void turnedBgrFrameAndMissingOcrData() {
        PayFormScanner scanner = new BlobPayFormScanner(new BlobManager(RuntimeEnvironment.getApplication()));
        // A BGR frame a quarter turned.
        Bitmap turned = MRZScannerTest.turn(render("Erika Mustermann", "1.234,56"));
        // The BGR array uses three bytes per pixel in blue, green, red order, row by row, so pixel
        // i sits at column i % width and row i / width.
        byte[] bgr = new byte[turned.getWidth() * turned.getHeight() * 3];
        for (int i = 0; i < bgr.length / 3; i++) {
            int pixel = turned.getPixel(i % turned.getWidth(), i / turned.getWidth());
            bgr[3 * i] = (byte) Color.blue(pixel);
            bgr[3 * i + 1] = (byte) Color.green(pixel);
            bgr[3 * i + 2] = (byte) Color.red(pixel);
        }
        // The frame has two boxes, so two fields are counted, even though pre-verification gets no
        // rotation argument.
        assertEquals(2, scanner.preVerifyFormBGR(bgr, turned.getWidth(), turned.getHeight()).form.fieldCount);
        // Recognition reads the counterclockwise-turned frame with rotation 90 and returns the
        // fields in box order, receiver first.
        List<RecognizedField> fields = scanner.recognizeFormBGR(bgr, turned.getWidth(), turned.getHeight(), 90);
        assertEquals(RecognizedField.Type.RECEIVER, fields.get(0).type);
        assertEquals("Erika Mustermann", fields.get(0).value);
        assertEquals(RecognizedField.Type.AMOUNT, fields.get(1).type);
        assertEquals("1.234,56", fields.get(1).value);

        // A missing data directory makes the scanner constructor throw with this message; clearing
        // the property in finally keeps later scanners working.
        System.setProperty("snap.ocr.data.dir", "/nonexistent");
        try {
            assertEquals("OCR blobs directory is not available.", assertThrows(RuntimeException.class,
                    () -> new BlobPayFormScanner(new BlobManager(RuntimeEnvironment.getApplication()))).getMessage());
        } finally {
            System.clearProperty("snap.ocr.data.dir");
        }
    }

    /** Outlined field boxes with monospace text in them. */
    static Bitmap render(String... fields) {
        // Each field takes a 170-pixel band: its box spans y 60 + 170i to 180 + 170i and its text
        // baseline sits at 140 + 170i inside it, so five fields give a 1200 by 950 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1200, 100 + 170 * fields.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint box = new Paint();
        // STROKE draws only the outline, leaving the inside of each box white behind the text.
        box.setStyle(Paint.Style.STROKE);
        box.setStrokeWidth(4);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextSize(48);
        for (int i = 0; i < fields.length; i++) {
            canvas.drawRect(100, 60 + 170 * i, 1100, 180 + 170 * i, box);
            canvas.drawText(fields[i], 130, 140 + 170 * i, text);
        }
        return bitmap;
    }
}
