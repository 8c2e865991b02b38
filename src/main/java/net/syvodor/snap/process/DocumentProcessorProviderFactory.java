/*
 * Builds DocumentProcessorProvider instances for the injection graph from eight providers. The
 * first is the SapManager, which supplies the license state; the rest are the same collaborators a
 * DocumentProcessor takes. Each call to get() resolves every provider and wraps the results in a
 * new DocumentProcessorProvider, so each result holds its own references. The static create builds
 * this factory from providers. The static newDocumentProcessorProvider constructs from values that
 * are already resolved.
 */
package net.syvodor.snap.process;

import android.content.res.Resources;

import dagger.internal.Factory;

import io.gallero.sap.SapManager;

import javax.inject.Provider;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

public final class DocumentProcessorProviderFactory implements Factory<DocumentProcessorProvider> {
  private final Provider<SapManager> sapManagerProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<Resources> resourcesProvider;

  private final Provider<BitmapLruCache> bitmapLruCacheProvider;

  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<ComposerFactory> composerFactoryProvider;

  private final Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider;

  private final Provider<Cleaner> cleanerProvider;

  /**
   * Stores the providers only; the SapManager and the other collaborators are not resolved until
   * get().
   */
  public DocumentProcessorProviderFactory(
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    this.sapManagerProvider = sapManagerProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.resourcesProvider = resourcesProvider;
    this.bitmapLruCacheProvider = bitmapLruCacheProvider;
    this.pageProcessorProvider = pageProcessorProvider;
    this.composerFactoryProvider = composerFactoryProvider;
    this.documentProcessorMonitorProvider = documentProcessorMonitorProvider;
    this.cleanerProvider = cleanerProvider;
  }

  @Override
  public DocumentProcessorProvider get() {
    return provideInstance(
        sapManagerProvider,
        documentStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        pageProcessorProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  /**
   * Resolves the providers in parameter order, SapManager first, and passes them positionally to
   * the DocumentProcessorProvider constructor.
   */
  public static DocumentProcessorProvider provideInstance(
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    return new DocumentProcessorProvider(
        sapManagerProvider.get(),
        documentStoreStrategyProvider.get(),
        resourcesProvider.get(),
        bitmapLruCacheProvider.get(),
        pageProcessorProvider.get(),
        composerFactoryProvider.get(),
        documentProcessorMonitorProvider.get(),
        cleanerProvider.get());
  }

  /**
   * Static entry point returning a factory around the given providers, equivalent to calling the
   * constructor.
   */
  public static DocumentProcessorProviderFactory create(
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    return new DocumentProcessorProviderFactory(
        sapManagerProvider,
        documentStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        pageProcessorProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  /** Proxies {@link DocumentProcessorProvider#DocumentProcessorProvider}. */
  public static DocumentProcessorProvider newDocumentProcessorProvider(
      SapManager sapManager,
      DocumentStoreStrategy documentStoreStrategy,
      Resources resources,
      BitmapLruCache bitmapLruCache,
      PageProcessor pageProcessor,
      ComposerFactory composerFactory,
      ProcessorMonitor<Document> documentProcessorMonitor,
      Cleaner cleaner) {
    return new DocumentProcessorProvider(
        sapManager,
        documentStoreStrategy,
        resources,
        bitmapLruCache,
        pageProcessor,
        composerFactory,
        documentProcessorMonitor,
        cleaner);
  }
}
