/*
 * Declares what the SDK's object graph hands out: the page storage objects, the blob helpers and a
 * context. DefaultSdkComponent implements it with one instance of each, made at construction.
 */
package net.syvodor.snap.injection;

import android.content.Context;

import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;

/**
 * The SDK's object graph, which the UI graph depends on.
 */
public interface SdkComponent {

    PageStorage providePageStorage();

    PageStorageSettings providePageStorageSettings();

    PageFileStorage providePageFileStorage();

    BlobManager blobManger();

    BlobFactory blobFactory();

    Context provideContext();
}
