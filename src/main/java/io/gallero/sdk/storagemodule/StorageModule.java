/*
 * Dagger module that gives out page storage over the host application's files, along with an empty
 * settings object.
 */
package io.gallero.sdk.storagemodule;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.persistence.DefaultPageStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;

/**
 * Provides the page storage in the host app's files and its settings.
 */
@Module
public class StorageModule {

    /**
     * Held so that each request builds its DefaultPageStorage over this application.
     */
    private final Application application;

    public StorageModule(Application application) {
        this.application = application;
    }

    /**
     * With no scope annotation, each injection point receives a new DefaultPageStorage instance.
     */
    @Provides
    public PageStorage pageStorage() {
        return new DefaultPageStorage(application);
    }

    @Provides
    public PageStorageSettings pageStorageSettings() {
        return new PageStorageSettings();
    }
}
