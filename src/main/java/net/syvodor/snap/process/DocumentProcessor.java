package net.syvodor.snap.process;

import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.util.DocumentDraft;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a draft into its document: composes the pages into the document file, marks the pages and
 * the document processed, then removes the sources no longer referenced.
 */
public class DocumentProcessor {

  private final ComposerFactory composerFactory;
  private final ProcessorMonitor<Document> documentProcessorMonitor;
  private final ProcessorMonitor<Page> pageProcessorMonitor = new PageProcessingMonitor();
  private final Cleaner cleaner;

  /**
   * Composing reads the pages' stored images through the composer; the store strategy, resources,
   * bitmap cache and page processor are not needed for it.
   */
  @Inject
  public DocumentProcessor(DocumentStoreStrategy documentStoreStrategy,
                           Resources resources,
                           BitmapLruCache bitmapLruCache,
                           PageProcessor pageProcessor,
                           ComposerFactory composerFactory,
                           ProcessorMonitor<Document> documentProcessorMonitor,
                           Cleaner cleaner) {
    this.composerFactory = composerFactory;
    this.documentProcessorMonitor = documentProcessorMonitor;
    this.cleaner = cleaner;
  }

  public DocumentProcessingResult processDocument(@NotNull DocumentDraft documentDraft) throws IOException {
    final File documentFile = composerFactory.newComposer().compose(documentDraft);
    for (Page page : documentDraft.getPages()) {
      pageProcessorMonitor.onProcessed(page);
    }
    documentProcessorMonitor.onProcessed(documentDraft.getDocument());
    cleaner.cleanUp();
    return new DocumentProcessingResult(documentFile);
  }
}
