package net.syvodor.snap.camera;

/**
 * Receives each picture the {@link GalleroCameraView} takes.
 */
public interface PictureCallback {

    /**
     * @param image            the picture as JPEG bytes.
     * @param imageOrientation degrees the image must be turned clockwise to stand upright.
     */
    void onPictureTaken(byte[] image, int imageOrientation);
}
