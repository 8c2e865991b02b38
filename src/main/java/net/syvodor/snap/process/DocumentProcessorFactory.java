/*
 * Builds DocumentProcessor instances for the injection graph from seven providers. They cover
 * document storage, resources, a bitmap cache, page processing, composition, a processing monitor
 * and cleanup. Each call to get() resolves all seven providers again and constructs a new
 * processor, so this factory holds no processor between calls. The static create builds the
 * factory from providers. The static newDocumentProcessor builds a processor directly from
 * resolved values in the same argument order.
 */
package net.syvodor.snap.process;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

public final class DocumentProcessorFactory implements Factory<DocumentProcessor> {
  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<Resources> resourcesProvider;

  private final Provider<BitmapLruCache> bitmapLruCacheProvider;

  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<ComposerFactory> composerFactoryProvider;

  private final Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider;

  private final Provider<Cleaner> cleanerProvider;

  /**
   * Stores the seven providers without resolving any, so constructing the factory has no side
   * effects on the graph.
   */
  public DocumentProcessorFactory(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.resourcesProvider = resourcesProvider;
    this.bitmapLruCacheProvider = bitmapLruCacheProvider;
    this.pageProcessorProvider = pageProcessorProvider;
    this.composerFactoryProvider = composerFactoryProvider;
    this.documentProcessorMonitorProvider = documentProcessorMonitorProvider;
    this.cleanerProvider = cleanerProvider;
  }

  @Override
  public DocumentProcessor get() {
    return provideInstance(
        documentStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        pageProcessorProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  /**
   * Resolves the providers in parameter order and passes the values positionally. Swapping two
   * arguments of the same type here would compile but wire the wrong collaborator.
   */
  public static DocumentProcessor provideInstance(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    return new DocumentProcessor(
        documentStoreStrategyProvider.get(),
        resourcesProvider.get(),
        bitmapLruCacheProvider.get(),
        pageProcessorProvider.get(),
        composerFactoryProvider.get(),
        documentProcessorMonitorProvider.get(),
        cleanerProvider.get());
  }

  /**
   * Static counterpart of the constructor. It returns a new factory around the given providers.
   */
  public static DocumentProcessorFactory create(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<Resources> resourcesProvider,
      Provider<BitmapLruCache> bitmapLruCacheProvider,
      Provider<PageProcessor> pageProcessorProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> documentProcessorMonitorProvider,
      Provider<Cleaner> cleanerProvider) {
    return new DocumentProcessorFactory(
        documentStoreStrategyProvider,
        resourcesProvider,
        bitmapLruCacheProvider,
        pageProcessorProvider,
        composerFactoryProvider,
        documentProcessorMonitorProvider,
        cleanerProvider);
  }

  /** Proxies {@link DocumentProcessor#DocumentProcessor}. */
  public static DocumentProcessor newDocumentProcessor(
      DocumentStoreStrategy documentStoreStrategy,
      Resources resources,
      BitmapLruCache bitmapLruCache,
      PageProcessor pageProcessor,
      ComposerFactory composerFactory,
      ProcessorMonitor<Document> documentProcessorMonitor,
      Cleaner cleaner) {
    return new DocumentProcessor(
        documentStoreStrategy,
        resources,
        bitmapLruCache,
        pageProcessor,
        composerFactory,
        documentProcessorMonitor,
        cleaner);
  }
}
