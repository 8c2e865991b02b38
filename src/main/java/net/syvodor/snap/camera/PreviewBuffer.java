package net.syvodor.snap.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the preview frames of the camera in a reused buffer and hands each one to every frame
 * handler.
 */
public class PreviewBuffer implements Camera.PreviewCallback {

    /**
     * Handles one NV21 preview frame.
     */
    public interface FrameHandler {
        /**
         * @param data        the NV21 frame.
         * @param orientation degrees the frame must be turned clockwise to stand upright.
         * @param finderRect  the part of the frame to look at, or null for the whole frame.
         * @return true if the frame was handled.
         */
        boolean handleFrame(byte[] data, int width, int height, int orientation, Rect finderRect);
    }

    private final List<FrameHandler> frameHandlers = new CopyOnWriteArrayList<>();

    private int width;
    private int height;
    private int orientation;

    public void addFrameHandler(FrameHandler frameHandler) {
        frameHandlers.add(frameHandler);
    }

    /**
     * Receives the frames of the given camera from now on.
     */
    void attach(Camera camera, int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
        camera.setPreviewCallbackWithBuffer(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (FrameHandler frameHandler : frameHandlers) {
            frameHandler.handleFrame(data, width, height, orientation, null);
        }
        // Hands the buffer back, so the camera fills it with the next frame.
        camera.addCallbackBuffer(data);
    }
}
