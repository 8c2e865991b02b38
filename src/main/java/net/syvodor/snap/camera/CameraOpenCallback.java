package net.syvodor.snap.camera;

/**
 * Told once the {@link GalleroCameraView} has opened its camera.
 */
public interface CameraOpenCallback {

    void onCameraOpened();
}
