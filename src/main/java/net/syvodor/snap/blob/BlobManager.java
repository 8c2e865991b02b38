package net.syvodor.snap.blob;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.syvodor.snap.persistence.BlobStoreStrategy;

/**
 * Hands out the data files the recognizers read: the OCR data, which is this machine's Tesseract data
 * (where {@link BlobStoreStrategy} finds it), and the banks data of the pay-form scanner.
 */
public class BlobManager {
    private static final String BANKS_DATA = "banks.csv";

    private final Context context;

    public BlobManager(final Context context) {
        this.context = context;
    }

    public File getOCRBlobsDirectory() throws IOException {
        final File directory = new BlobStoreStrategy().getOCRDataDirectory();
        if (!directory.isDirectory()) {
            throw new IOException("OCR blobs directory not found: " + directory);
        }
        return directory;
    }

    /**
     * The banks data ships beside this class; the first request copies it into the app's files, where
     * the native engine reads it.
     */
    public File getBanksDataFile() throws IOException {
        final File file = new File(context.getFilesDir(), "blobs/" + BANKS_DATA);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = BlobManager.class.getResourceAsStream(BANKS_DATA)) {
                if (in == null) {
                    throw new IOException("Banks data not found: " + BANKS_DATA);
                }
                Files.copy(in, file.toPath());
            }
        }
        return file;
    }
}
