package net.syvodor.snap.process;

import java.io.File;

/**
 * The outcome of processing a document: its file.
 */
public class DocumentProcessingResult {

  private final File documentFile;

  public DocumentProcessingResult(File documentFile) {
    this.documentFile = documentFile;
  }

  public File getDocumentFile() {
    return documentFile;
  }
}
