/*
 * Helpers for the android.hardware.Camera API: they pick a picture size by area or aspect ratio,
 * test for usable flash, and choose a focus mode from the ones the camera reports as supported.
 * Each size picker reads Camera.Parameters or a given list of sizes and returns one Camera.Size.
 * The focus helpers only change the Parameters object, which still has to be applied to the
 * camera. AreaComparator orders sizes by pixel count for the pickers that choose by area.
 */
package net.syvodor.snap.util.snap;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

    private static final int A4_AREA = 8699840;
    private static final double ASPECT_TOLERANCE = 0.1;

    public static boolean isFlashSupported(final Camera.Parameters parameters) {
        if (parameters == null) {
            return false;
        }
        final List<String> flashModes = parameters.getSupportedFlashModes();
        // False for null parameters, a null or empty list of modes, or a list holding only
        // FLASH_MODE_OFF.
        return flashModes != null && !flashModes.isEmpty() && !(flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    public static Camera.Size getBestA4PictureSize(final Camera.Parameters parameters) {
        // Keyed by width times height, so among sizes with equal area only the last one listed is
        // kept.
        final TreeMap<Integer, Camera.Size> possibleSizes = new TreeMap<Integer, Camera.Size>();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            possibleSizes.put(size.width * size.height, size);
        }

        // Takes the smallest area at or above A4_AREA, or else the largest area below it; returns
        // null only when no sizes are listed.
        Map.Entry<Integer, Camera.Size> sizeEntry = possibleSizes.ceilingEntry(A4_AREA);
        if (sizeEntry == null) {
            sizeEntry = possibleSizes.floorEntry(A4_AREA);
        }
        return sizeEntry != null ? sizeEntry.getValue() : null;
    }

    public static Camera.Size getLargestPictureSize(final Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // Strict greater-than keeps the first listed size among sizes with equal area.
            if (result == null || (size.width * size.height) > (result.width * result.height)) {
                result = size;
            }
        }
        return result;
    }

    public static Camera.Size getLargestSizeWithAspectRatioMatch(final List<Camera.Size> sizes,
                                                                 final double targetRatio) {
        final Comparator<Camera.Size> areaComparator = new AreaComparator();
        final List<Camera.Size> matchingSizes = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            final double sizeRatio = (double) size.width / size.height;
            // Keeps sizes whose width-to-height ratio is within 0.1 of the target; if none match,
            // Collections.max throws NoSuchElementException.
            if (Math.abs(targetRatio - sizeRatio) < ASPECT_TOLERANCE) {
                matchingSizes.add(size);
            }
        }
        return Collections.max(matchingSizes, areaComparator);
    }

    public static Camera.Size findByWidthAndHeight(final Camera.Parameters parameters,
                                                   final int width, final int height) {
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        return null;
    }

    public static Camera.Size getBestAspectPictureSize(final int orientation, final int displayWidth, final int displayHeight, final Camera.Parameters parameters, final double precision) {
        double display = (double) displayWidth / (double) displayHeight;
        // At 90 or 270 degrees the display ratio is inverted to height over width, so it is
        // compared in the rotated frame.
        if (orientation == 90 || orientation == 270) {
            display = (double) displayHeight / (double) displayWidth;
        }
        Camera.Size maxSize = null;
        double diff = Double.MAX_VALUE;
        final List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        final Comparator<Camera.Size> comparator = Collections.reverseOrder(new AreaComparator());
        // Sorts the list from getSupportedPictureSizes in place, largest area first; only a
        // strictly smaller difference replaces the current pick, so on a tie the larger size wins.
        Collections.sort(pictureSizes, comparator);
        for (Camera.Size size : pictureSizes) {
            final double current = (double) size.width / (double) size.height;
            final double currentDiff = current - display;
            if (Math.abs(currentDiff) < diff) {
                maxSize = size;
                diff = Math.abs(currentDiff);
            }
            // Stops at the first size whose ratio is within precision of the display's ratio; with
            // display 4/3 and precision 0.01, 1920x1080 is kept first with a difference of about
            // 0.44, then 1600x1200 matches exactly and ends the loop.
            if (diff < precision) {
                break;
            }
        }
        return maxSize;
    }

    public static void enableContinuousFocus(final Camera.Parameters parameters) {
        if (parameters == null) return;
        List<String> focusModes = extractFocusModes(parameters);
        // Prefers continuous picture, then continuous video, then auto; if none of these is
        // supported, the focus mode is left unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    public static void enableAutoFocus(final Camera.Parameters parameters) {
        if (parameters == null) return;
        List<String> focusModes = extractFocusModes(parameters);
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Sets auto only when it is supported and not already active.
            if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    private static List<String> extractFocusModes(Camera.Parameters parameters) {
        if(parameters == null){
            return Collections.emptyList();
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Turns a null list into an empty one, so callers can use contains without a null check.
        return (supportedFocusModes == null) ? Collections.<String>emptyList() : supportedFocusModes;
    }

    private static class AreaComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(final Camera.Size o1, final Camera.Size o2) {
            // Positive when o1 has more pixels, so Collections.max and reverseOrder choose by
            // area.
            return o1.width * o1.height - o2.width * o2.height;
        }
    }
}
