package net.syvodor.snap.mrzscanner;

import android.content.Context;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;
import io.gallero.sap.SapManager;

import java.util.LinkedHashSet;
import java.util.Set;

import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * Runs MRZ recognition on camera preview frames and passes each result to every registered
 * ResultHandler.
 */
public class MRZScannerFrameHandler implements PreviewBuffer.FrameHandler {

    public interface ResultHandler {
        /**
         * @param result recognized MRZ data holder.
         *
         * @return true, if the MRZ result was handled. False otherwise.
         */
        boolean handleResult(MRZRecognitionResult result);
    }

    private final SapManager sapManager;
    private final Set<ResultHandler> handlers;
    private final Logger logger;

    private MRZScanner mrzScanner;

    private boolean enabled = true;

    /**
     * Public constructor.
     * @param context application context.
     * @param mrzScanner MRZScanner instance.
     */
    public MRZScannerFrameHandler(final Context context, final MRZScanner mrzScanner) {
        this.logger = LoggerProvider.getLogger();
        // Insertion-ordered set: handlers are called in the order they were added, and adding the
        // same handler twice has no effect.
        this.handlers = new LinkedHashSet<>();
        this.mrzScanner = mrzScanner;
        this.sapManager = LicenseManager.getSapManager();
    }

    /**
     * Retrieves {@link PreviewBuffer} from the {@code GalleroCameraView}
     * and registers for it a new instance of {@code MRZScannerFrameHandler},
     * ready to use.
     */
    public static MRZScannerFrameHandler attach(final GalleroCameraView cameraView, final MRZScanner scanner) {
        final MRZScannerFrameHandler handler = new MRZScannerFrameHandler(cameraView.getContext(), scanner);
        cameraView.getPreviewBuffer().addFrameHandler(handler);
        return handler;
    }

    /**
     * Synchronized on this instance, so only one frame is recognized at a time.
     */
    @Override
    public synchronized boolean handleFrame(final byte[] data, final int width, final int height, final int orientation, final Rect finderRect) {
        logger.logMethod();

        // Checked before the license, so a disabled handler returns false without ever throwing
        // for an inactive license.
        if (!enabled) {
            return false;
        }

        // An inactive license throws from the frame callback itself rather than skipping the
        // frame.
        if (!sapManager.isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        // With no finder rect the whole frame is scanned; otherwise only the finder area is passed
        // on.
        final MRZRecognitionResult mrzRecognitionResult = finderRect == null
                ? mrzScanner.recognizeMRZ(data, width, height, orientation)
                : mrzScanner.recognizeMRZWithFinderOverlay(data, width, height, orientation, finderRect);
        return notifyHandlers(mrzRecognitionResult);
    }

    /**
     * Add result handler. Every registered handler is called for each
     * processed frame.
     *
     * @param handler {@link ResultHandler} instance.
     */
    public void addResultHandler(final ResultHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * Remove result handler from the handler chain.
     *
     * @param handler {@link ResultHandler} instance.
     */
    public void removeResultHandler(final ResultHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Checks whether the frame handler is enabled or disabled.
     *
     * @return {@code true}, if enabled, {@code false} otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables this frame handler (aka grabber). All the events
     * and processing will start or stop accordingly, immediately.
     *
     * @param isEnabled {@code true}, if enabled, {@code false} otherwise.
     */
    public void setEnabled(final boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Every handler is called even after one returns true; the frame counts as handled if any
     * handler returned true. The result may be null, for example from EmptyMRZScanner. The lock is
     * held during callbacks, so add or remove calls from other threads wait until all handlers
     * have run. Adding or removing a handler from inside handleResult on the same thread changes
     * the set during iteration and throws ConcurrentModificationException.
     */
    private boolean notifyHandlers(final MRZRecognitionResult result) {
        boolean handled = false;
        synchronized (handlers) {
            for (final ResultHandler resultHandler : handlers) {
                handled |= resultHandler.handleResult(result);
            }
        }
        return handled;
    }
}
