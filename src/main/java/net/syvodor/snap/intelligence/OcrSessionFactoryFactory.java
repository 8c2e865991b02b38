/*
 * Builds OcrSessionFactory instances for dependency injection from four providers for the context,
 * document store, page store and blob store. get() asks every provider for its value at call time
 * and constructs a fresh OcrSessionFactory on each call, with no caching. create() wraps the
 * providers in a factory, newInstance() does the provider lookup statically, and
 * newOcrSessionFactory() takes ready values and skips the providers.
 */
package net.syvodor.snap.intelligence;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;

public final class OcrSessionFactoryFactory implements Factory<OcrSessionFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<DocumentStoreStrategy> documentStoreProvider;

    private final Provider<PageStoreStrategy> pageStoreProvider;

    private final Provider<BlobStoreStrategy> blobStoreProvider;

    public OcrSessionFactoryFactory(
            Provider<Context> contextProvider,
            Provider<DocumentStoreStrategy> documentStoreProvider,
            Provider<PageStoreStrategy> pageStoreProvider,
            Provider<BlobStoreStrategy> blobStoreProvider) {
        this.contextProvider = contextProvider;
        this.documentStoreProvider = documentStoreProvider;
        this.pageStoreProvider = pageStoreProvider;
        this.blobStoreProvider = blobStoreProvider;
    }

    @Override
    public OcrSessionFactory get() {
        // Each call builds a separate OcrSessionFactory; callers that need one shared instance
        // must keep it themselves.
        return newInstance(contextProvider, documentStoreProvider, pageStoreProvider, blobStoreProvider);
    }

    public static OcrSessionFactoryFactory create(
            Provider<Context> contextProvider,
            Provider<DocumentStoreStrategy> documentStoreProvider,
            Provider<PageStoreStrategy> pageStoreProvider,
            Provider<BlobStoreStrategy> blobStoreProvider) {
        return new OcrSessionFactoryFactory(contextProvider, documentStoreProvider, pageStoreProvider, blobStoreProvider);
    }

    /**
     * Proxies {@link OcrSessionFactory#OcrSessionFactory(android.content.Context, net.syvodor.snap.persistence.DocumentStoreStrategy, net.syvodor.snap.persistence.PageStoreStrategy, net.syvodor.snap.persistence.BlobStoreStrategy)
     * new OcrSessionFactory}.
     */
    public static OcrSessionFactory newInstance(
            Provider<Context> contextProvider,
            Provider<DocumentStoreStrategy> documentStoreProvider,
            Provider<PageStoreStrategy> pageStoreProvider,
            Provider<BlobStoreStrategy> blobStoreProvider) {
        // Each provider is read once here, in the constructor's parameter order: context, document
        // store, page store, blob store.
        return new OcrSessionFactory(contextProvider.get(), documentStoreProvider.get(), pageStoreProvider.get(), blobStoreProvider.get());
    }

    public static OcrSessionFactory newOcrSessionFactory(
            Context context,
            DocumentStoreStrategy documentStore,
            PageStoreStrategy pageStore,
            BlobStoreStrategy blobStore) {
        // Takes already resolved values, so no provider is consulted.
        return new OcrSessionFactory(context, documentStore, pageStore, blobStore);
    }
}
