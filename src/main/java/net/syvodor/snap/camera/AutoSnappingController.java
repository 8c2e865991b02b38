package net.syvodor.snap.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.syvodor.snap.camera.sensor.SignificantMoveCatcher;
import net.syvodor.snap.camera.sensor.SignificantMoveListener;
import net.syvodor.snap.lib.detector.DetectionResult;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * AutoSnappingController controls the automatic snapping by {@link GalleroCameraView} component.
 * To enable auto snapping, just call {@code attach} static method:
 * <pre>{@code
 * GalleroCameraView cameraView = ...
 * AutoSnappingController.attach(cameraView);
 * }</pre>
 *
 * @see #attach(GalleroCameraView)
 * @see #attach(GalleroCameraView, ContourDetectorFrameHandler)
 */
public class AutoSnappingController {

    /**
     * A snap is skipped when autosnappingShoot runs within 2000 ms of the last significant move.
     */
    private static final int DELAY_AFTER_MOVE_MS = 2000;

    /**
     * the default capture interval. <code>0.0 <= default value <= MAXIMUM_CAPTURE_INTERVAL  </code>
     * has an effect on sensitivity
     *
     * @see #setSensitivity
     */
    private static final long DEFAULT_CAPTURE_INTERVAL_MS = 1000;
    /**
     * setSensitivity maps sensitivity s to (1 - s) * 3000 ms. For example, 0.0 gives 3000, 0.75
     * gives 750 and 1.0 gives 0. The default 1000 ms matches s of about 0.667.
     */
    private static final long MAXIMUM_CAPTURE_INTERVAL = 3000;
    /**
     * Stays 0 until the first significant move is reported.
     */
    private long lastSignificantMove = 0;

    private final GalleroCameraView cameraView;
    private final SignificantMoveListener significantMoveListener;

    /**
     * Written by setSensitivity and read on the frame thread in handleResult.
     */
    private final AtomicLong captureInterval = new AtomicLong(DEFAULT_CAPTURE_INTERVAL_MS);

    private final Logger logger = LoggerProvider.getLogger();

    /**
     * 0 means no qualifying frame since the camera opened. The first such frame only starts the
     * clock, so a snap needs at least two qualifying frames more than captureInterval apart.
     */
    private long lastCapture = 0;

    private AtomicBoolean capturing = new AtomicBoolean(false);
    private final SignificantMoveCatcher significantMoveCatcher;

    /**
     * True - auto snapping also starts for a document detected with a bad aspect ratio.
     * False - auto snapping starts only for documents detected with an OK result.
     */
    private boolean ignoreBadAspectRatio = false;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private boolean isAutoSnapEnabled = true;
    /**
     * Set when autosnappingShoot is posted, so only one snap is pending at a time. It is cleared
     * by a skipped run, a picture start or result, a significant move while pending, or camera
     * close.
     */
    private AtomicBoolean isAutosnappingShooting = new AtomicBoolean(false);

    private AutoSnappingCallback autoSnappingCallback = AutoSnappingCallback.NULL;

    /**
     * autosnappingShoot by default runs takePicture(true) action on the cameraView,
     * unless the {@link AutoSnappingCallback} handles the snapping itself.
     */
    private final Runnable autosnappingShoot = new Runnable() {
        @Override
        public void run() {
            // Reads the move time at run time, so a move between posting and running still cancels
            // the snap.
            boolean movedRecently = SystemClock.elapsedRealtime() - lastSignificantMove <= DELAY_AFTER_MOVE_MS;
            if (!isAutoSnapEnabled || movedRecently) {
                // Cleared here so the next qualifying detection can post again. On the paths below
                // the flag stays set until a picture or move handler clears it.
                isAutosnappingShooting.set(false);
                return;
            }

            // A callback returning true replaces takePicture entirely.
            boolean isAutoSnappingHandled = autoSnappingCallback.onAutoSnapping();
            if (!isAutoSnappingHandled) {
                cameraView.takePicture(true);
            }
        }
    };

    /**
     * Runs on the frame thread. It always returns false, so it never marks a frame as handled.
     */
    private class ContourResultHandler implements ContourDetectorFrameHandler.ResultHandler {

        @Override
        public boolean handleResult(final ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
            logger.logMethod();

            // OK_BUT_BAD_ASPECT_RATIO qualifies only when ignoreBadAspectRatio is set.
            if (detectedFrame.detectionResult == DetectionResult.OK || (ignoreBadAspectRatio && detectedFrame.detectionResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO)) {
                if (capturing.get()) {
                    final long currentTime = SystemClock.elapsedRealtime();

                    // Throttles posting. With a 1000 ms interval and lastCapture at 5000, a frame
                    // at 5800 is ignored and one at 6001 posts. Ignored frames do not move
                    // lastCapture. With an interval of 0, only frames in the same millisecond are
                    // skipped.
                    if (currentTime - lastCapture <= captureInterval.get()) {
                        return false;
                    }
                    // The first qualifying frame after camera open records the time without
                    // posting.
                    if (lastCapture != 0) {
                        postDetectionOk();
                    }
                    lastCapture = SystemClock.elapsedRealtime();
                }
            }
            return false;
        }

        /**
         * Hands off to the main thread, where the flag check and the snap posting happen.
         */
        private void postDetectionOk() {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDetectionOK();
                }
            });
        }
    }

    private class PictureTakenHandler implements PictureCallback {

        @Override
        public void onPictureTaken(byte[] imageData, int imageOrientation) {
            // Drops every pending runnable on this handler, including queued onDetectionOK posts
            // and autosnappingShoot.
            mainThreadHandler.removeCallbacksAndMessages(null);
            isAutosnappingShooting.set(false);
        }
    }

    private class SignificantMoveHandler implements SignificantMoveListener {

        @Override
        public float getSignificantMoveThreshold() {
            return 0.6f;
        }

        @Override
        public void onSignificantMove() {
            // Recorded on every move, even when no snap is pending, so autosnappingShoot can check
            // it later.
            lastSignificantMove = SystemClock.elapsedRealtime();
            // Only a pending snap is interrupted. Otherwise the move just delays the next snap
            // through lastSignificantMove.
            if (capturing.get() && isAutosnappingShooting.get()) {
                cameraView.continuousFocus();

                // cancel any previously posted snapping and go back to focusing
                mainThreadHandler.removeCallbacksAndMessages(null);
                isAutosnappingShooting.set(false);
            }
        }
    }

    private class CameraStateListener implements CameraStateCallback {
        @Override
        public void onCameraOpen() {
            capturing.set(true);
            // Move events are listened to only while the camera is open.
            significantMoveCatcher.registerSignificantMoveListener(significantMoveListener);
        }

        @Override
        public void onCameraClose() {
            significantMoveCatcher.unregisterSignificantMoveListener(significantMoveListener);
            isAutosnappingShooting.set(false);
            capturing.set(false);
            // After reopening, the first qualifying frame again only starts the clock.
            lastCapture = 0;
        }
    }

    private class TakePictureListener implements TakePictureCallback {

        @Override
        public void onTakePictureFinished() {
        }

        @Override
        public void onTakePictureStarted() {
            // Any capture, manual or automatic, cancels a pending autosnap.
            mainThreadHandler.removeCallbacksAndMessages(null);
            isAutosnappingShooting.set(false);
        }
    }

    public AutoSnappingController(GalleroCameraView cameraView, ContourDetectorFrameHandler contourDetectorFrameHandler) {
        this.cameraView = cameraView;
        // Uses the application context, so the catcher holds no reference to the view's own
        // context.
        this.significantMoveCatcher = new SignificantMoveCatcher(cameraView.getContext().getApplicationContext());
        this.significantMoveListener = new SignificantMoveHandler();
        // The given frame handler is added to the preview buffer here. Callers of attach should
        // not add it themselves.
        cameraView.getPreviewBuffer().addFrameHandler(contourDetectorFrameHandler);
        cameraView.addPictureCallback(new PictureTakenHandler());
        cameraView.addCameraStateCallback(new CameraStateListener());
        cameraView.addTakePictureCallback(new TakePictureListener());
        contourDetectorFrameHandler.addResultHandler(new ContourResultHandler());
    }

    /**
     * <p>Attaches the autosnapping controller using a default scanner settings
     * to the camera view passed as a parameter.</p>
     *
     * @param cameraView a camera view instance which will be used to attach the autosnapping mechanism.
     * @return a new autosnapping controller.
     */
    public static AutoSnappingController attach(GalleroCameraView cameraView) {
        // Uses a new contour detector with default settings.
        return attach(cameraView, new ContourDetectorFrameHandler(cameraView.getContext()));
    }

    /**
     * <p>Attaches the autosnapping controller using given settings to the camera
     * view passed as a parameter.</p>
     *
     * @param cameraView                   a camera view instance which will be
     *                                     used to attach the autosnapping mechanism.
     * @param contourDetectorFrameHandler: the frame handler whose detection results
     *                                     drive the auto snapping.
     * @return a new autosnapping controller.
     */
    public static AutoSnappingController attach(GalleroCameraView cameraView, ContourDetectorFrameHandler contourDetectorFrameHandler) {
        return new AutoSnappingController(cameraView, contourDetectorFrameHandler);
    }

    /**
     * Runs only on the main thread, via postDetectionOk.
     */
    private void onDetectionOK() {
        if (!isAutosnappingShooting.get()) {
            isAutosnappingShooting.set(true);
            mainThreadHandler.post(autosnappingShoot);
        }
    }

    /**
     * Disabling does not stop detection or posting. The check happens when autosnappingShoot runs,
     * which then clears the pending flag.
     */
    public void setEnabled(boolean enabled) {
        this.isAutoSnapEnabled = enabled;
    }

    /**
     * @return true if auto snapping is enabled
     */
    public boolean isEnabled() {
        return isAutoSnapEnabled;
    }


    /**
     * Sets the sensitivity level for the paper detection.
     *
     * @param sensitivity value in range 0.0 - 1.0.
     *                    The lower values the slower is autosnapping rate.
     */
    public void setSensitivity(float sensitivity) {
        logger.logMethod();
        // Inverts the clamped value, so higher sensitivity means a shorter interval.
        sensitivity = 1 - clamp(sensitivity);
        captureInterval.set((long) (sensitivity * MAXIMUM_CAPTURE_INTERVAL));
    }

    /**
     * Starts autosnapping also for a document detected with a bad aspect ratio.
     *
     * @param ignoreBadAspectRatio True - auto snapping also starts for a document detected with a bad aspect ratio.
     *                             False - auto snapping starts only for documents detected with an OK result.
     */
    public void setIgnoreBadAspectRatio(boolean ignoreBadAspectRatio) {
        logger.logMethod();
        this.ignoreBadAspectRatio = ignoreBadAspectRatio;
    }

    /**
     * Use this method to set a custom {@link AutoSnappingCallback} to your auto snapping controller.
     *
     * @param autoSnappingCallback A callback to set a custom auto snapping logic.
     */
    public void setAutoSnappingCallback(AutoSnappingCallback autoSnappingCallback) {
        logger.logMethod();
        // null is replaced by NULL, so autosnappingShoot can call the callback unconditionally.
        this.autoSnappingCallback = autoSnappingCallback == null ? AutoSnappingCallback.NULL : autoSnappingCallback;
    }

    /**
     * NaN fails both comparisons and is returned unchanged. setSensitivity then casts NaN to 0,
     * giving a 0 ms interval.
     */
    private float clamp(float value) {
        if (value < 0.0f) {
            return 0.0f;
        } else if (value > 1.0f) {
            return 1.0f;
        } else {
            return value;
        }
    }

    public interface AutoSnappingCallback {
        /**
         * Callback to set custom auto snapping logic. <br>
         * Create and set your own implementation of {@link AutoSnappingCallback}
         * to use custom auto snapping logic.
         * <p>
         *
         * @return {@code true} if auto snap (take picture) is handled by the method.
         * {@code false} to use default auto snap logic.
         * @see AutoSnappingController#setAutoSnappingCallback(AutoSnappingCallback)
         */
        public boolean onAutoSnapping();

        /**
         * Returns false, so the default takePicture path is used.
         */
        public static AutoSnappingCallback NULL = new AutoSnappingCallback() {
            @Override
            public boolean onAutoSnapping() {
                return false;
            }
        };
    }
}
