package io.gallero.sdk.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Pictures the page tests draw: a light yellow quadrilateral on a dark ground, an empty dark frame. */
public final class TestPictures {
    /** The document's corners in the 400 x 300 picture, clockwise from top-left. */
    public static final float[] CORNERS = {60, 40, 340, 50, 330, 260, 70, 250};

    public static Bitmap document() {
        Bitmap bitmap = dark();
        Path path = new Path();
        path.moveTo(CORNERS[0], CORNERS[1]);
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(CORNERS[i], CORNERS[i + 1]);
        }
        path.close();
        Paint paint = new Paint();
        paint.setColor(0xFFFFF0A0);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    public static Bitmap dark() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF202020);
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Decodes an image file (BitmapFactory.decodeFile needs java.io opened to Robolectric). */
    public static Bitmap read(String path) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static int luminance(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }
}
