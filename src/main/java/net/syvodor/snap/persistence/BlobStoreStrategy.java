package net.syvodor.snap.persistence;

import java.io.File;

import javax.inject.Inject;

/**
 * Where the SDK's data files live. The OCR data directory is a "tessdata" directory; the system
 * property "snap.ocr.data.dir" names it, by default the one of Debian's Tesseract packages.
 */
public class BlobStoreStrategy {

    private static final String OCR_DATA_DIR_PROPERTY = "snap.ocr.data.dir";
    private static final String DEFAULT_OCR_DATA_DIR = "/usr/share/tesseract-ocr/5/tessdata";

    @Inject
    public BlobStoreStrategy() {
    }

    public File getOCRDataDirectory() {
        return new File(System.getProperty(OCR_DATA_DIR_PROPERTY, DEFAULT_OCR_DATA_DIR));
    }
}
