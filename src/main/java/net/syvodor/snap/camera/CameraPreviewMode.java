package net.syvodor.snap.camera;

/**
 * How the preview is laid into the {@link GalleroCameraView}.
 */
public enum CameraPreviewMode {
    /**
     * The preview covers the whole view; what overflows it is cut off.
     */
    FILL_IN,
    /**
     * The whole preview shows inside the view, with bars on two sides.
     */
    FIT_IN
}
