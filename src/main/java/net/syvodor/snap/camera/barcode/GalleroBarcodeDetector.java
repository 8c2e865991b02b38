package net.syvodor.snap.camera.barcode;

import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import net.syvodor.snap.util.YUVUtil;

/**
 * Decodes bar codes of every format ZXing reads in NV21 preview frames.
 */
public class GalleroBarcodeDetector {

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Decodes the whole frame, turned upright by {@code orientation} degrees clockwise.
     *
     * @return the decoded bar code, or null when the frame holds none.
     */
    public Result decodeWithState(byte[] data, int width, int height, int orientation) {
        return orientation % 180 == 0
                ? decodeWithState(data, width, height, orientation, new Rect(0, 0, width, height))
                : decodeWithState(data, width, height, orientation, new Rect(0, 0, height, width));
    }

    /**
     * Decodes the region of the frame turned upright by {@code orientation} degrees clockwise; the
     * region is given in the upright frame's coordinates.
     *
     * @return the decoded bar code, or null when the region holds none.
     */
    public synchronized Result decodeWithState(byte[] data, int width, int height, int orientation, Rect region) {
        byte[] orientedData = YUVUtil.rotateYUV21Image(orientation, data, width, height);
        int orientedWidth = orientation % 180 == 0 ? width : height;
        int orientedHeight = orientation % 180 == 0 ? height : width;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(orientedData, orientedWidth, orientedHeight,
                region.left, region.top, region.width(), region.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
