/*
 * Builds SimpleComposer instances for Dagger from three providers: a document store strategy, a
 * page store strategy and a PDF processor. The get, newComposer and static
 * newComposerFromProviders path asks each provider for a value at the moment a composer is built,
 * so whether composers share those dependencies depends on how the providers are scoped. The
 * static create and createComposer methods let callers build the factory or a composer without an
 * injector.
 */
package net.syvodor.snap.process.compose;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.PDFProcessor;

public final class SimpleComposerFactory implements Factory<SimpleComposer>, ComposerFactory {
  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;
  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;
  private final Provider<PDFProcessor> pdfProcessorProvider;

  public SimpleComposerFactory(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<PDFProcessor> pdfProcessorProvider) {
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
    this.pdfProcessorProvider = pdfProcessorProvider;
  }

  @Override
  public SimpleComposer get() {
    return newComposer();
  }

  public SimpleComposer newComposer() {
    return newComposerFromProviders(
        documentStoreStrategyProvider, pageStoreStrategyProvider, pdfProcessorProvider);
  }

  /**
   * Calls get on each provider once per composer, in constructor argument order; if a provider
   * throws, no composer is returned.
   */
  public static SimpleComposer newComposerFromProviders(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<PDFProcessor> pdfProcessorProvider) {
    return new SimpleComposer(
        documentStoreStrategyProvider.get(),
        pageStoreStrategyProvider.get(),
        pdfProcessorProvider.get());
  }

  public static SimpleComposerFactory create(
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<PDFProcessor> pdfProcessorProvider) {
    return new SimpleComposerFactory(
        documentStoreStrategyProvider, pageStoreStrategyProvider, pdfProcessorProvider);
  }

  /**
   * Takes dependencies that are already resolved, so no provider lookup happens here.
   */
  public static SimpleComposer createComposer(
      DocumentStoreStrategy documentStoreStrategy,
      PageStoreStrategy pageStoreStrategy,
      PDFProcessor pdfProcessor) {
    return new SimpleComposer(documentStoreStrategy, pageStoreStrategy, pdfProcessor);
  }
}
