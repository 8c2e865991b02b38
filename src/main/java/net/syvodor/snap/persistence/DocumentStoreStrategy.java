package net.syvodor.snap.persistence;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.util.FileUtils;

/**
 * Where documents live: one directory per document ID under the documents directory in the app's
 * external files directory.
 */
public class DocumentStoreStrategy {

    private static final String DOCUMENTS_DIR = "snap_documents";

    private final Context context;

    @Inject
    public DocumentStoreStrategy(Context context) {
        this.context = context;
    }

    public File getDocumentDir(String documentId) throws IOException {
        return new File(FileUtils.getExternalFilesDirOrShowError(context, DOCUMENTS_DIR), documentId);
    }

    public File getDocumentFile(String documentId, String documentName) throws IOException {
        return new File(getDocumentDir(documentId), documentName);
    }
}
