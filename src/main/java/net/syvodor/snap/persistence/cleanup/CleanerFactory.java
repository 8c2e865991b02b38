/*
 * Builds Cleaner instances for the injection graph from four providers. The instance method get()
 * resolves every provider on each call and passes the results, in constructor order, to a new
 * Cleaner, so this class caches nothing itself. The static create wraps the providers in a
 * factory. The static provideInstance and newCleaner construct a Cleaner from providers or from
 * values that are already resolved.
 */
package net.syvodor.snap.persistence.cleanup;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.ProcessingInfo;

public final class CleanerFactory implements Factory<Cleaner> {
  private final Provider<UnreferencedSourcesProvider> unreferencedSourcesProvider;

  private final Provider<PageStoreStrategy> pageStoreStrategyProvider;

  private final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  private final Provider<ProcessingInfo> processingInfoProvider;

  /**
   * The providers are only stored here; none of them is queried until get() runs.
   */
  public CleanerFactory(
      Provider<UnreferencedSourcesProvider> unreferencedSourcesProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<ProcessingInfo> processingInfoProvider) {
    this.unreferencedSourcesProvider = unreferencedSourcesProvider;
    this.pageStoreStrategyProvider = pageStoreStrategyProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.processingInfoProvider = processingInfoProvider;
  }

  @Override
  public Cleaner get() {
    return provideInstance(
        unreferencedSourcesProvider,
        pageStoreStrategyProvider,
        documentStoreStrategyProvider,
        processingInfoProvider);
  }

  /**
   * Calls get() on each provider once, in parameter order, and hands the values straight to the
   * Cleaner constructor without checking them.
   */
  public static Cleaner provideInstance(
      Provider<UnreferencedSourcesProvider> unreferencedSourcesProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<ProcessingInfo> processingInfoProvider) {
    return new Cleaner(
        unreferencedSourcesProvider.get(),
        pageStoreStrategyProvider.get(),
        documentStoreStrategyProvider.get(),
        processingInfoProvider.get());
  }

  /**
   * Static equivalent of the constructor, used to obtain the factory without calling new.
   */
  public static CleanerFactory create(
      Provider<UnreferencedSourcesProvider> unreferencedSourcesProvider,
      Provider<PageStoreStrategy> pageStoreStrategyProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<ProcessingInfo> processingInfoProvider) {
    return new CleanerFactory(
        unreferencedSourcesProvider,
        pageStoreStrategyProvider,
        documentStoreStrategyProvider,
        processingInfoProvider);
  }

  /** Proxies {@link Cleaner#Cleaner}. */
  public static Cleaner newCleaner(
      UnreferencedSourcesProvider unreferencedSourcesProvider,
      PageStoreStrategy pageStoreStrategy,
      DocumentStoreStrategy documentStoreStrategy,
      ProcessingInfo processingInfo) {
    return new Cleaner(
        unreferencedSourcesProvider,
        pageStoreStrategy,
        documentStoreStrategy,
        processingInfo);
  }
}
