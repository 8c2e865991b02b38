package net.syvodor.snap.camera;

/**
 * Told when the {@link GalleroCameraView} starts taking a picture and when it has handed it on.
 */
public interface TakePictureCallback {

    void onTakePictureStarted();

    void onTakePictureFinished();
}
