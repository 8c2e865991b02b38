package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import io.gallero.sap.SapManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * <p>The ContourDetectorFrameHandler receives the preview frames of the <code>GalleroCameraView</code>
 * and performs edge detection on them using a {@link ContourDetector}.
 * Edge detection results are sent to the added result handlers.</p>
 * <p>
 * <p>To get ContourDetectorFrameHandler instance use <code>ContourDetectorFrameHandler.attach(cameraView)</code>,
 * which will attach the frame handler to the given <code>cameraView</code></p>
 *
 * @see GalleroCameraView
 */
public class ContourDetectorFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Per-frame detection output passed to the result handlers.
     */
    public static class DetectedFrame {
        public final DetectionResult detectionResult;
        public final List<PointF> polygon;
        public final int frameOrientation;
        public final int frameWidth;
        public final int frameHeight;

        /**
         * Detection score reported by the contour detector.
         */
        public final double detectionScore;

        /**
         * Leaves detectionScore at 0.0.
         */
        @Deprecated
        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon, int frameOrientation, int frameWidth, int frameHeight) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            // A read-only view over the given list, not a copy. A null polygon throws here.
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = 0.0;
        }

        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon, int frameOrientation, int frameWidth, int frameHeight, double detectionScore) {
            this.detectionResult = detectionResult;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.polygon = Collections.unmodifiableList(polygon);
            this.detectionScore = detectionScore;
        }
    }

    /**
     * Handlers are notified in insertion order. Adding the same handler twice has no effect.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();

    private final ContourDetector contourDetector;

    private final SapManager sapManager;

    private final Logger logger = LoggerProvider.getLogger();

    /**
     * True if the frames are processed by the detector.
     */
    private boolean enabled = true;

    /**
     * Handles the result of the paper document detection via callback function.
     */
    public interface ResultHandler {
        boolean handleResult(DetectedFrame detectedFrame);
    }

    public ContourDetectorFrameHandler(Context context) {
        // Each frame handler owns its detector, so score settings apply per instance.
        this.contourDetector = new ContourDetector();
        this.sapManager = LicenseManager.getSapManager();
    }

    public static ContourDetectorFrameHandler attach(GalleroCameraView cameraView) {
        ContourDetectorFrameHandler contourDetectorFrameHandler = new ContourDetectorFrameHandler(cameraView.getContext());
        cameraView.getPreviewBuffer().addFrameHandler(contourDetectorFrameHandler);
        return contourDetectorFrameHandler;
    }

    /**
     * The polygon and score are read from the detector after detect. Holding the monitor keeps
     * another frame from replacing that state in between.
     */
    @Override
    public synchronized boolean handleFrame(byte[] data, int width, int height, int orientation, Rect viewfinderRect) {
        logger.logMethod();

        // Disabled frames skip the license check and detection.
        if (!enabled) {
            return false;
        }
        // Checked on every processed frame. An inactive license throws out of handleFrame.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }
        DetectionResult detectionResult = contourDetector.detect(data, width, height);
        // Orientation is passed through to handlers. Detection itself uses only data, width and
        // height.
        return notifyHandlers(new DetectedFrame(detectionResult, contourDetector.getPolygonF(), orientation, width, height, contourDetector.getDetectionScore()));
    }

    public void addResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public void removeResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * <p>Sets the accepted angle score of borders for the document detection.</p>
     *
     * @param acceptedAngleScore: Accepted score range is 0 - 100.
     */
    public final void setAcceptedAngleScore(final double acceptedAngleScore) {
        // Both 0 and 100 are accepted. NaN fails both comparisons and is passed on.
        if (acceptedAngleScore < 0 || acceptedAngleScore > 100) {
            throw new IllegalArgumentException("Invalid acceptedAngleScore value.");
        }
        contourDetector.setAcceptedAngleScore(acceptedAngleScore);
    }

    /**
     * <p>Sets accepted size score of the cropped rect for the document detection.</p>
     *
     * @param acceptedSizeScore: Accepted score range is 0 - 100.
     */
    public final void setAcceptedSizeScore(final double acceptedSizeScore) {
        if (acceptedSizeScore < 0 || acceptedSizeScore > 100) {
            throw new IllegalArgumentException("Invalid acceptedSizeScore value.");
        }
        contourDetector.setAcceptedSizeScore(acceptedSizeScore);
    }

    private boolean notifyHandlers(DetectedFrame detectedFrame) {
        // notifyHandlers() is always called within synchronized block. see above
        boolean handled = false;
        synchronized (handlers) {
            for (ResultHandler handler : handlers) {
                // The non-short-circuit |= runs every handler even after one returns true. The
                // result is true if any handler handled the frame.
                handled |= handler.handleResult(detectedFrame);
            }
        }
        return handled;
    }

}
