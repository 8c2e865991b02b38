package net.syvodor.snap.util;

/**
 * Helpers for YUV camera frames.
 */
public class YUVUtil {

    /**
     * Turns an NV21 frame clockwise by 0, 90, 180 or 270 degrees. At 90 and 270 degrees a frame of
     * width x height becomes height wide and width tall.
     *
     * @return the turned frame; the given array itself at 0 degrees.
     */
    public static byte[] rotateYUV21Image(int degrees, byte[] data, int width, int height) {
        degrees = (degrees % 360 + 360) % 360;
        if (degrees == 0) {
            return data;
        }
        byte[] rotated = new byte[data.length];
        // The luminance plane, one byte a pixel, then the interleaved V/U plane, one pair of bytes
        // for each 2x2 block of pixels.
        rotatePlane(data, rotated, 0, width, height, 1, degrees);
        rotatePlane(data, rotated, width * height, width / 2, height / 2, 2, degrees);
        return rotated;
    }

    private static void rotatePlane(byte[] source, byte[] target, int offset, int width, int height, int bytesPerPixel, int degrees) {
        int targetWidth = degrees == 180 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int targetX;
                int targetY;
                if (degrees == 90) {
                    targetX = height - 1 - y;
                    targetY = x;
                } else if (degrees == 180) {
                    targetX = width - 1 - x;
                    targetY = height - 1 - y;
                } else {
                    targetX = y;
                    targetY = width - 1 - x;
                }
                int from = offset + (y * width + x) * bytesPerPixel;
                int to = offset + (targetY * targetWidth + targetX) * bytesPerPixel;
                System.arraycopy(source, from, target, to, bytesPerPixel);
            }
        }
    }
}
