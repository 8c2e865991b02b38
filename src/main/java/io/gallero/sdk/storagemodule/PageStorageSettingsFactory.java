/*
 * Adapts StorageModule to a Dagger Factory for PageStorageSettings; get, pageStorageSettings and
 * the static providePageStorageSettings all route to checkedPageStorageSettings, so the module is
 * queried on each request with no caching.
 */
package io.gallero.sdk.storagemodule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorageSettings;

public final class PageStorageSettingsFactory implements Factory<PageStorageSettings> {
  private final StorageModule module;

  public PageStorageSettingsFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorageSettings get() {
    return pageStorageSettings();
  }

  public PageStorageSettings pageStorageSettings() {
    return providePageStorageSettings(module);
  }

  public static PageStorageSettings providePageStorageSettings(StorageModule instance) {
    return checkedPageStorageSettings(instance);
  }

  public static PageStorageSettingsFactory create(StorageModule module) {
    return new PageStorageSettingsFactory(module);
  }

  /**
   * Rejects a null result from the module's pageStorageSettings with the message below, so callers
   * of get receive a non-null value or an exception.
   */
  public static PageStorageSettings checkedPageStorageSettings(StorageModule instance) {
    return Preconditions.checkNotNull(
        instance.pageStorageSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
