package net.syvodor.snap;

import net.syvodor.snap.camera.barcode.GalleroBarcodeDetector;

/**
 * Entry point to the SDK's detectors.
 */
public class GalleroSDK {

    public GalleroBarcodeDetector barcodeDetector() {
        return new GalleroBarcodeDetector();
    }
}
