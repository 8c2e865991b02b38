package net.syvodor.snap.camera.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import net.syvodor.snap.util.YUVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GalleroBarcodeDetectorTest {

    @Test
    public void decodesQRCodeOfTurnedFrameAndNothingOfEmptyFrame() throws Exception {
        // An upright 200x300 frame with a QR code in its upper half, as a sensor mounted at 90
        // degrees sees it: turned 270 degrees, 300x200.
        BitMatrix code = new QRCodeWriter().encode("page 7", BarcodeFormat.QR_CODE, 150, 150);
        byte[] upright = new byte[200 * 300 * 3 / 2];
        Arrays.fill(upright, (byte) 128);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 150; x++) {
                upright[(y + 10) * 200 + x + 25] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        byte[] sensorFrame = YUVUtil.rotateYUV21Image(270, upright, 200, 300);
        GalleroBarcodeDetector detector = new GalleroBarcodeDetector();

        Result result = detector.decodeWithState(sensorFrame, 300, 200, 90);
        assertEquals("page 7", result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        // The region is read in the upright frame: its upper half holds the code, its lower none.
        assertEquals("page 7", detector.decodeWithState(sensorFrame, 300, 200, 90, new android.graphics.Rect(0, 0, 200, 170)).getText());
        assertNull(detector.decodeWithState(sensorFrame, 300, 200, 90, new android.graphics.Rect(0, 170, 200, 300)));
    }
}
