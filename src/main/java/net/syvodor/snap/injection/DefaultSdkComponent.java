/*
 * Builds the SDK's shared objects once, in the constructor, and returns the same instance from
 * every provide call. The page storage and its settings come from factories over one storage
 * module made from the application. The page file storage is built over that same page storage,
 * both directly and through a processor wrapping it. The blob manager and blob factory are made
 * from the application, which is also the context handed out.
 */
package net.syvodor.snap.injection;

import android.app.Application;
import android.content.Context;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.storagemodule.PageStorageFactory;
import io.gallero.sdk.storagemodule.PageStorageSettingsFactory;
import io.gallero.sdk.storagemodule.StorageModule;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;

/**
 * The SDK's object graph over the host app's {@link Application}, each object made once.
 */
public class DefaultSdkComponent implements SdkComponent {

    private final Context context;
    private final PageStorage pageStorage;
    private final PageStorageSettings pageStorageSettings;
    private final PageFileStorage pageFileStorage;
    private final BlobManager blobManager;
    private final BlobFactory blobFactory;

    public DefaultSdkComponent(Application application) {
        StorageModule storageModule = new StorageModule(application);
        this.context = application;
        this.pageStorage = PageStorageFactory.create(storageModule).get();
        this.pageStorageSettings = PageStorageSettingsFactory.create(storageModule).get();
        // Needs pageStorage, so it must stay after the line that assigns it.
        this.pageFileStorage = new PageFileStorage(new PageStorageProcessor(pageStorage), pageStorage);
        this.blobManager = new BlobManager(application);
        this.blobFactory = new BlobFactory(application);
    }

    @Override
    public PageStorage providePageStorage() {
        return pageStorage;
    }

    @Override
    public PageStorageSettings providePageStorageSettings() {
        return pageStorageSettings;
    }

    @Override
    public PageFileStorage providePageFileStorage() {
        return pageFileStorage;
    }

    @Override
    public BlobManager blobManger() {
        return blobManager;
    }

    @Override
    public BlobFactory blobFactory() {
        return blobFactory;
    }

    @Override
    public Context provideContext() {
        // The application itself, not an activity, so it stays valid for as long as the process
        // runs.
        return context;
    }
}
