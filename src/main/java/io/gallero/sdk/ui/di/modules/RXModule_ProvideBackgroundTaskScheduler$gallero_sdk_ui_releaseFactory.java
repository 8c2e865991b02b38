/*
 * Supplies the background Scheduler of an RXModule: create wraps the given module, get forwards to
 * the static proxy, and the proxy calls provideBackgroundTaskScheduler, which returns
 * Schedulers.io(). A null result throws NullPointerException with the message shown. Nothing is
 * cached, so each get asks the module again.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory
    implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(module);
  }

  public static RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory create(
      RXModule module) {
    return new RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory(module);
  }

  public static Scheduler proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(
      RXModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBackgroundTaskScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
