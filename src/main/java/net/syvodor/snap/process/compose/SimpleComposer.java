/*
 * Turns a DocumentDraft into a PDF file. compose gets the document's directory and file from
 * DocumentStoreStrategy, gathers each page's optimized image and rotation in draft order, passes
 * them to PDFProcessor.writePdf and returns the file that was written. Exceptions from writing the
 * PDF pass straight to the caller.
 */
package net.syvodor.snap.process.compose;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.PDFProcessor;
import net.syvodor.snap.process.util.DocumentDraft;

/**
 * Writes the optimized images of a draft's pages, each turned by its rotation, into the document's
 * file as one PDF.
 */
public class SimpleComposer {

  private final DocumentStoreStrategy documentStoreStrategy;
  private final PageStoreStrategy pageStoreStrategy;
  private final PDFProcessor pdfProcessor;

  public SimpleComposer(DocumentStoreStrategy documentStoreStrategy,
                        PageStoreStrategy pageStoreStrategy,
                        PDFProcessor pdfProcessor) {
    this.documentStoreStrategy = documentStoreStrategy;
    this.pageStoreStrategy = pageStoreStrategy;
    this.pdfProcessor = pdfProcessor;
  }

  public File compose(DocumentDraft documentDraft) throws IOException {
    final Document document = documentDraft.getDocument();
    // The directory is created before the PDF is written; mkdirs also creates any missing parent
    // directories, and its result is not checked.
    documentStoreStrategy.getDocumentDir(document.getId()).mkdirs();
    final File documentFile = documentStoreStrategy.getDocumentFile(document.getId(), document.getName());

    final List<File> images = new ArrayList<>();
    final List<Float> rotations = new ArrayList<>();
    // Both lists are filled in the same loop, so index i in each refers to the same page, which
    // writePdf expects.
    for (Page page : documentDraft.getPages()) {
      images.add(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED));
      // getDegrees feeds the clockwise rotation applied to the page's bitmap.
      rotations.add(page.getRotationType().getDegrees());
    }
    pdfProcessor.writePdf(images, rotations, documentFile);
    return documentFile;
  }
}
