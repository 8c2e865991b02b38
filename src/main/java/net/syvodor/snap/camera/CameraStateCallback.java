package net.syvodor.snap.camera;

/**
 * Told when the {@link GalleroCameraView} opens and closes its camera.
 */
public interface CameraStateCallback {

    void onCameraOpen();

    void onCameraClose();
}
