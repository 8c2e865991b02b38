package net.syvodor.snap.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test helper standing in for a phone's camera under Robolectric ({@code @Config(shadows =
 * JpegCameraShadow.class)}): one back camera mounted at 90 degrees, whose pictures are JPEGs of a
 * light quadrilateral on a dark ground (Robolectric's own camera hands over empty bytes). Feed
 * preview frames with {@code JpegCameraShadow.lastOpened().invokePreviewCallback(previewFrame(w, h))}.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {

    private static JpegCameraShadow lastOpened;

    @RealObject
    private Camera camera;

    /**
     * @return the shadow of the camera opened last.
     */
    public static JpegCameraShadow lastOpened() {
        return lastOpened;
    }

    /**
     * @return the parameters the camera is set to.
     */
    public Camera.Parameters parameters() {
        return camera.getParameters();
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        lastOpened = Shadow.extract(camera);
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = 90;
    }

    /**
     * Hands over a JPEG of the set picture size, as the device does.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = camera.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            drawDocument(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * @return an NV21 frame of the same scene.
     */
    public static byte[] previewFrame(int width, int height) {
        int[] pixels = new int[width * height];
        drawDocument(width, height).getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) Color.green(pixels[i]);
        }
        java.util.Arrays.fill(frame, pixels.length, frame.length, (byte) 128);
        return frame;
    }

    private static Bitmap drawDocument(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 30, 30));
        Path quadrilateral = new Path();
        quadrilateral.moveTo(width * 0.15f, height * 0.18f);
        quadrilateral.lineTo(width * 0.86f, height * 0.15f);
        quadrilateral.lineTo(width * 0.88f, height * 0.83f);
        quadrilateral.lineTo(width * 0.12f, height * 0.82f);
        quadrilateral.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 230, 230));
        canvas.drawPath(quadrilateral, paint);
        return bitmap;
    }
}
