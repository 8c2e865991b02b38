/*
 * Supplies the main-thread Scheduler of an RXModule: get forwards to the static proxy, which calls
 * provideUiScheduler, returning AndroidSchedulers.mainThread(), and turns a null into a
 * NullPointerException with the message shown. Each get asks the module anew; the factory holds
 * only the module.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory
    implements Factory<Scheduler> {
  private final RXModule module;

  public RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory(RXModule module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return proxyProvideUiScheduler$gallero_sdk_ui_release(module);
  }

  public static RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory create(
      RXModule module) {
    return new RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory(module);
  }

  public static Scheduler proxyProvideUiScheduler$gallero_sdk_ui_release(
      RXModule instance) {
    return Preconditions.checkNotNull(
        instance.provideUiScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
