/*
 * Hands out the Navigator of a NavigatorModule: get delegates to the static proxy, which calls
 * providesNavigator and throws NullPointerException with its message if that returns null. Nothing
 * is cached here; the components wrap this factory in DoubleCheck for that.
 */
package io.gallero.sdk.ui.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.utils.navigator.Navigator;

public final class NavigatorModule_ProvidesNavigatorFactory implements Factory<Navigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvidesNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public Navigator get() {
    return proxyProvidesNavigator(module);
  }

  public static NavigatorModule_ProvidesNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvidesNavigatorFactory(module);
  }

  public static Navigator proxyProvidesNavigator(NavigatorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
