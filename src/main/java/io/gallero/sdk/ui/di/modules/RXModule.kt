package io.gallero.sdk.ui.di.modules

import dagger.Module
import dagger.Provides
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers of the screens: background work on the I/O pool, results on the main thread.
 */
@Module
class RXModule {
    @Provides
    fun provideBackgroundTaskScheduler(): Scheduler = Schedulers.io()

    @Provides
    fun provideUiScheduler(): Scheduler = AndroidSchedulers.mainThread()
}
