/*
 * Supplies DocumentProcessor instances whose behaviour depends on the license state that
 * SapManager reports, checked on every call to get(). With an active license it returns a plain
 * processor. Otherwise it returns an anonymous subclass whose processDocument always throws, while
 * every other method keeps its inherited behaviour. The eight collaborators are injected once and
 * shared by every processor this provider returns.
 */
package net.syvodor.snap.process;

import android.content.res.Resources;

import io.gallero.sap.SapManager;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.util.DocumentDraft;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

import org.jetbrains.annotations.NotNull;

public class DocumentProcessorProvider implements Provider<DocumentProcessor> {

  private final SapManager sapManager;
  private final DocumentStoreStrategy documentStoreStrategy;
  private final Resources resources;
  private final BitmapLruCache bitmapLruCache;
  private final PageProcessor pageProcessor;
  private final ComposerFactory composerFactory;
  private final ProcessorMonitor<Document> documentProcessorMonitor;
  private final Cleaner cleaner;

  /**
   * Collaborators are captured at injection time; only the license state is read again on each
   * get().
   */
  @Inject
  public DocumentProcessorProvider(SapManager sapManager,
                                   DocumentStoreStrategy documentStoreStrategy,
                                   Resources resources,
                                   BitmapLruCache bitmapLruCache,
                                   PageProcessor pageProcessor,
                                   ComposerFactory composerFactory,
                                   ProcessorMonitor<Document> documentProcessorMonitor,
                                   Cleaner cleaner) {
    this.sapManager = sapManager;
    this.documentStoreStrategy = documentStoreStrategy;
    this.resources = resources;
    this.bitmapLruCache = bitmapLruCache;
    this.pageProcessor = pageProcessor;
    this.composerFactory = composerFactory;
    this.documentProcessorMonitor = documentProcessorMonitor;
    this.cleaner = cleaner;
  }

  @Override
  public DocumentProcessor get() {
    // The check happens per call, so a processor obtained earlier keeps the behaviour chosen at
    // that time even if the license state changes later.
    if (!sapManager.isLicenseActive()) {
        // Constructed with the same collaborators as the licensed branch, so only processDocument
        // differs between the two.
        return new DocumentProcessor(documentStoreStrategy,
                resources,
                bitmapLruCache,
                pageProcessor,
                composerFactory,
                documentProcessorMonitor,
                cleaner) {
          @Override
          public DocumentProcessingResult processDocument(@NotNull DocumentDraft documentDraft) throws IOException {
              // This is an unchecked RuntimeException, not the declared IOException, so callers
              // that catch only IOException will not intercept it.
              throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
          }
        };
    } else {
      return new DocumentProcessor(documentStoreStrategy,
            resources,
            bitmapLruCache,
            pageProcessor,
            composerFactory,
            documentProcessorMonitor,
            cleaner);
    }
  }
}
