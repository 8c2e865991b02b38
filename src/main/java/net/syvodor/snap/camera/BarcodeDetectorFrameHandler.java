package net.syvodor.snap.camera;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.Result;

import io.gallero.sap.SapManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syvodor.snap.GalleroSDK;
import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * <p>The BarcodeDetectorFrameHandler can be added as a frame handler
 * to the {@link GalleroCameraView} to detect bar codes in the preview frames
 * from the camera using the barcode detector of the GalleroSDK.</p>
 * <p>
 * After a successful detection, further detection is paused for the detection interval.
 * </p>
 */
@Deprecated
public class BarcodeDetectorFrameHandler implements PreviewBuffer.FrameHandler {

    /**
     * Handlers are notified in insertion order. Adding the same handler twice has no effect.
     */
    private final Set<ResultHandler> handlers = new LinkedHashSet<>();

    /**
     * After a successful decode, frames are ignored for 10000 ms.
     */
    private static final int DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS = 10000;

    private final GalleroBarcodeDetector barcodeDetector;

    private final SapManager sapManager;

    private final Logger logger = LoggerProvider.getLogger();

    private boolean enabled = true;

    /**
     * False during the pause after a decode. A Timer thread sets it back, hence atomic.
     */
    private AtomicBoolean intervalEnabled = new AtomicBoolean(true);

    private long detectionIntervalInMs = DEFAULT_BARCODE_DETECTION_INTERVAL_IN_MS;

    /**
     * Handles the result of the barcode detection.
     */
    public interface ResultHandler {
        public boolean handleResult(Result result);
    }

    public BarcodeDetectorFrameHandler(Context context, GalleroSDK galleroSDK) {
        this.barcodeDetector = galleroSDK.barcodeDetector();
        this.sapManager = LicenseManager.getSapManager();
    }

    /**
     * Attaches new barcode handler to the camera view. Handler will be configured
     * with a default scanner settings.
     *
     * @param cameraView    a camera view instance.
     * @param galleroSDK a GalleroSDK instance which has a license
     * @return brand new barcode handler which is already attached to camera view.
     */
    public static BarcodeDetectorFrameHandler attach(GalleroCameraView cameraView, GalleroSDK galleroSDK){
        BarcodeDetectorFrameHandler barcodeDetectorFrameHandler = new BarcodeDetectorFrameHandler(cameraView.getContext(), galleroSDK);
        cameraView.getPreviewBuffer().addFrameHandler(barcodeDetectorFrameHandler);
        return barcodeDetectorFrameHandler;
    }

    @Override
    public synchronized boolean handleFrame(byte[] data, int width, int height, int orientation, Rect viewfinderRect) {
        logger.logMethod();
        // Disabled or paused frames return before the license check and before decoding.
        if (!enabled || !intervalEnabled.get()) {
            return false;
        }
        // Checked on every processed frame. An inactive license throws out of handleFrame.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        Result result;
        // A null viewfinder means the whole frame is decoded.
        if (viewfinderRect == null) {
            result = barcodeDetector.decodeWithState(data, width, height, orientation);
        } else {
            result = barcodeDetector.decodeWithState(data, width, height, orientation, viewfinderRect);
        }

        if (result != null) {
            intervalEnabled.set(false);
            // Each successful decode starts a new Timer, whose thread ends the pause after
            // detectionIntervalInMs and then stops.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    intervalEnabled.set(true);
                    timer.cancel();
                }
            }, detectionIntervalInMs);
        }

        // Handlers are also called when nothing was decoded, so they receive null results.
        return notifyHandlers(result);
    }

    /**
     * Adds a new handler for the result of the barcode detection operation.
     *
     * @param handler the handler to add.
     */
    public void addResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * Removes the handler for the result of the barcode detection operation.
     *
     * @param handler the handler to remove.
     */
    public void removeResultHandler(ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * @return true - if barcode detection is enabled (default value), false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables/disables barcode detection on the camera view.
     *
     * @param enabled - true for enabling bar code detection, false for disabling it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets delay between bar code detections in mil. seconds.
     *
     * @param detectionIntervalInMs a new value for detection interval.
     */
    public void setDetectionInterval(long detectionIntervalInMs) {
        // The new interval applies to the next pause. Setting it also ends any current pause at
        // once, though the earlier timer still fires and sets true again.
        this.detectionIntervalInMs = detectionIntervalInMs;
        intervalEnabled.set(true);
    }

    private boolean notifyHandlers(Result result) {
        // notifyHandlers() is always called within synchronized block. see above
        boolean handled = false;
        // add and remove lock only the handler set, not this instance, so they wait only while
        // handlers are being notified.
        synchronized (handlers) {
            for (ResultHandler handler : handlers) {
                // The non-short-circuit |= runs every handler even after one returns true. The
                // result is true if any handler handled it.
                handled |= handler.handleResult(result);
            }
        }
        return handled;
    }
}
