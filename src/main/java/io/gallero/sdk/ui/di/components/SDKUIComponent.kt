/*
 * Lists the objects the UI graph exposes to the screens' components, which read them through these
 * methods. The camera component uses pageStorage, provideContext and the background scheduler; the
 * edit-polygon component uses pageFileStorage and the background scheduler. Bindings come from
 * RXModule and the SdkComponent dependency, which must be supplied when this graph is built.
 */
package io.gallero.sdk.ui.di.components

import android.content.Context
import dagger.Component
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.ui.di.modules.RXModule
import io.reactivex.Scheduler
import net.syvodor.snap.blob.BlobFactory
import net.syvodor.snap.blob.BlobManager
import net.syvodor.snap.injection.SdkComponent

/**
 * The UI graph: the SDK's objects and the schedulers, shared by the screens' components.
 */
@Component(
    dependencies = [(SdkComponent::class)],
    modules = [(RXModule::class)]
)
interface SDKUIComponent {
    fun provideBackgroundTaskScheduler(): Scheduler
    fun provideUiScheduler(): Scheduler
    fun pageStorage(): PageStorage
    fun pageStorageSettings(): PageStorageSettings
    fun pageFileStorage(): PageFileStorage
    fun blobManager(): BlobManager
    fun blobFactory(): BlobFactory
    fun provideContext(): Context
}
