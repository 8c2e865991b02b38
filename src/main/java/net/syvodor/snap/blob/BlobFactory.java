package net.syvodor.snap.blob;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import net.syvodor.snap.entity.Blob;

/**
 * Hands out the SDK's data files as blobs. The language classifier data ships beside this class;
 * the first request copies it into the app's files, where the classifier reads it.
 */
public class BlobFactory {

    private static final String LANGUAGE_CLASSIFIER = "language_classifier.bin";

    private final Context context;

    @Inject
    public BlobFactory(Context context) {
        this.context = context;
    }

    /**
     * The language classifiers (English and German), one blob.
     */
    public Collection<Blob> languageDetectorBlobs() throws IOException {
        final File file = new File(context.getFilesDir(), "blobs/" + LANGUAGE_CLASSIFIER);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = BlobFactory.class.getResourceAsStream(LANGUAGE_CLASSIFIER)) {
                Files.copy(in, file.toPath());
            }
        }
        return Collections.singletonList(new Blob(file.getPath()));
    }
}
