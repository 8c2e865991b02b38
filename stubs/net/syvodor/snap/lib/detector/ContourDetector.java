/*
 * Stand-in for the maker's native document contour detector (a JNI library that cannot be had).
 * Small and real: the luminance is thresholded halfway between its darkest and lightest value, the
 * light region's four extreme corners make the polygon, its size and corner angles are scored
 * against the accepted scores, and processImageF crops by the polygon with a perspective transform
 * and applies the filter of an OptimizationType code.
 */
package net.syvodor.snap.lib.detector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContourDetector {

    // Frames are analysed with their longer side reduced to at most this many pixels.
    private static final int ANALYSIS_SIZE = 400;
    // A frame whose lightest pixel is darker than this is too dark.
    private static final int DARK_LEVEL = 64;
    // Below this spread between darkest and lightest pixel there is no edge to find.
    private static final int MIN_CONTRAST = 48;
    // The light pixels must fill at least this part of their corners' polygon, else they are
    // scattered noise rather than one region.
    private static final double MIN_FILL = 0.6;
    // A polygon covering this part of the frame, or more, gets the full size score.
    private static final double FULL_SIZE_FRACTION = 0.5;
    // Longer over shorter side; documents are at most this elongated.
    private static final double MAX_ASPECT_RATIO = 2.0;

    private static final int FILTER_NONE = 0;
    private static final int FILTER_COLOR_ENHANCED = 1;
    private static final int FILTER_GRAYSCALE = 2;
    private static final int FILTER_BLACK_AND_WHITE = 3;
    private static final float ENHANCE_CONTRAST = 1.5f;
    // Black and white: pixels darker than this part of the mean luminance turn black.
    private static final double BLACK_LEVEL = 0.85;

    private double acceptedAngleScore = 75.0;
    private double acceptedSizeScore = 80.0;

    private List<PointF> polygonF = Collections.emptyList();
    private List<Point> polygon = Collections.emptyList();
    private double detectionScore;

    /**
     * Detects on the luminance (Y) plane of an NV21 camera frame.
     */
    public DetectionResult detect(byte[] nv21, int width, int height) {
        final int step = Math.max(1, (Math.max(width, height) + ANALYSIS_SIZE - 1) / ANALYSIS_SIZE);
        final int w = width / step;
        final int h = height / step;
        final int[] lum = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = nv21[y * step * width + x * step] & 0xFF;
            }
        }
        return detect(lum, w, h, width, height);
    }

    public DetectionResult detect(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float scale = Math.min(1f, (float) ANALYSIS_SIZE / Math.max(width, height));
        final int w = Math.max(1, Math.round(width * scale));
        final int h = Math.max(1, Math.round(height * scale));
        final Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        final int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        final int[] lum = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            lum[i] = luminance(pixels[i]);
        }
        return detect(lum, w, h, width, height);
    }

    /**
     * @return the last detected polygon (top-left, top-right, bottom-right, bottom-left) in
     * fractions of the frame size, empty after an error
     */
    public List<PointF> getPolygonF() {
        return polygonF;
    }

    /**
     * @return the last detected polygon in pixels of the frame, empty after an error
     */
    public List<Point> getPolygon() {
        return polygon;
    }

    /**
     * @return the mean of the size and angle scores (0 - 100) of the last detection, 0 after an error
     */
    public double getDetectionScore() {
        return detectionScore;
    }

    public void setAcceptedAngleScore(double acceptedAngleScore) {
        this.acceptedAngleScore = acceptedAngleScore;
    }

    public void setAcceptedSizeScore(double acceptedSizeScore) {
        this.acceptedSizeScore = acceptedSizeScore;
    }

    /**
     * Crops the image to the polygon (fractions of the image size, clockwise from top-left),
     * straightening it to a rectangle, and applies the filter with the given code.
     */
    public Bitmap processImageF(Bitmap image, List<PointF> polygon, int filterCode) {
        final float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            src[2 * i] = polygon.get(i).x * image.getWidth();
            src[2 * i + 1] = polygon.get(i).y * image.getHeight();
        }
        final int width = Math.max(1, Math.round(Math.max(distance(src, 0, 1), distance(src, 3, 2))));
        final int height = Math.max(1, Math.round(Math.max(distance(src, 0, 3), distance(src, 1, 2))));
        final float[] dst = {0, 0, width, 0, width, height, 0, height};
        final Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);

        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        applyFilter(result, filterCode);
        return result;
    }

    private DetectionResult detect(int[] lum, int w, int h, int frameWidth, int frameHeight) {
        polygonF = Collections.emptyList();
        polygon = Collections.emptyList();
        detectionScore = 0;

        int min = 255;
        int max = 0;
        for (int value : lum) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (max < DARK_LEVEL) {
            return DetectionResult.ERROR_TOO_DARK;
        }
        if (max - min < MIN_CONTRAST) {
            return DetectionResult.ERROR_NOTHING_DETECTED;
        }

        // Extreme light pixels: top-left has the least x + y, bottom-right the most; top-right
        // has the most x - y, bottom-left the least.
        final int threshold = (min + max) / 2;
        final int[] corners = new int[8];
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
        int maxDiff = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE;
        int lightCount = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (lum[y * w + x] <= threshold) {
                    continue;
                }
                lightCount++;
                if (x + y < minSum) {
                    minSum = x + y;
                    corners[0] = x;
                    corners[1] = y;
                }
                if (x - y > maxDiff) {
                    maxDiff = x - y;
                    corners[2] = x;
                    corners[3] = y;
                }
                if (x + y > maxSum) {
                    maxSum = x + y;
                    corners[4] = x;
                    corners[5] = y;
                }
                if (x - y < minDiff) {
                    minDiff = x - y;
                    corners[6] = x;
                    corners[7] = y;
                }
            }
        }

        final float[] quad = new float[8];
        for (int i = 0; i < 8; i++) {
            quad[i] = corners[i];
        }
        final double area = area(quad);
        if (area < 1 || lightCount < MIN_FILL * area) {
            return DetectionResult.ERROR_TOO_NOISY;
        }

        final List<PointF> pointsF = new ArrayList<>(4);
        final List<Point> points = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            final PointF pointF = new PointF(quad[2 * i] / w, quad[2 * i + 1] / h);
            pointsF.add(pointF);
            points.add(new Point(Math.round(pointF.x * frameWidth), Math.round(pointF.y * frameHeight)));
        }
        polygonF = pointsF;
        polygon = points;

        final double sizeScore = Math.min(100.0, 100.0 * area / ((double) w * h) / FULL_SIZE_FRACTION);
        final double angleScore = angleScore(quad);
        detectionScore = (sizeScore + angleScore) / 2;

        final double horizontal = (distance(quad, 0, 1) + distance(quad, 3, 2)) / 2;
        final double vertical = (distance(quad, 0, 3) + distance(quad, 1, 2)) / 2;
        final double aspectRatio = Math.max(horizontal, vertical) / Math.min(horizontal, vertical);

        if (sizeScore < acceptedSizeScore) {
            return DetectionResult.OK_BUT_TOO_SMALL;
        }
        if (angleScore < acceptedAngleScore) {
            return DetectionResult.OK_BUT_BAD_ANGLES;
        }
        if (aspectRatio > MAX_ASPECT_RATIO) {
            return DetectionResult.OK_BUT_BAD_ASPECT_RATIO;
        }
        return DetectionResult.OK;
    }

    /**
     * 100 for four right angles, falling linearly to 0 as the worst corner deviates by 90 degrees.
     */
    private static double angleScore(float[] quad) {
        double worst = 0;
        for (int i = 0; i < 4; i++) {
            final int prev = (i + 3) % 4;
            final int next = (i + 1) % 4;
            final double ax = quad[2 * prev] - quad[2 * i], ay = quad[2 * prev + 1] - quad[2 * i + 1];
            final double bx = quad[2 * next] - quad[2 * i], by = quad[2 * next + 1] - quad[2 * i + 1];
            final double angle = Math.toDegrees(Math.abs(Math.atan2(ax * by - ay * bx, ax * bx + ay * by)));
            worst = Math.max(worst, Math.abs(angle - 90));
        }
        return Math.max(0, 100 * (1 - worst / 90));
    }

    private static double area(float[] quad) {
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            final int next = (i + 1) % 4;
            sum += quad[2 * i] * quad[2 * next + 1] - quad[2 * next] * quad[2 * i + 1];
        }
        return Math.abs(sum) / 2;
    }

    private static float distance(float[] points, int a, int b) {
        return (float) Math.hypot(points[2 * a] - points[2 * b], points[2 * a + 1] - points[2 * b + 1]);
    }

    private static int luminance(int color) {
        return (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
    }

    private static void applyFilter(Bitmap bitmap, int filterCode) {
        if (filterCode == FILTER_NONE) {
            return;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long lumSum = 0;
        for (int pixel : pixels) {
            lumSum += luminance(pixel);
        }
        final int meanLum = (int) (lumSum / pixels.length);

        for (int i = 0; i < pixels.length; i++) {
            final int pixel = pixels[i];
            final int alpha = pixel & 0xFF000000;
            switch (filterCode) {
                case FILTER_COLOR_ENHANCED:
                    pixels[i] = alpha | (enhance((pixel >> 16) & 0xFF) << 16)
                            | (enhance((pixel >> 8) & 0xFF) << 8) | enhance(pixel & 0xFF);
                    break;
                case FILTER_GRAYSCALE:
                    final int grey = luminance(pixel);
                    pixels[i] = alpha | (grey << 16) | (grey << 8) | grey;
                    break;
                case FILTER_BLACK_AND_WHITE:
                    pixels[i] = luminance(pixel) >= BLACK_LEVEL * meanLum ? Color.WHITE : Color.BLACK;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown filter code " + filterCode);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Stretches the contrast of one channel around its middle.
     */
    private static int enhance(int channel) {
        return Math.max(0, Math.min(255, Math.round(128 + (channel - 128) * ENHANCE_CONTRAST)));
    }
}
