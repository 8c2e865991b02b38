/*
 * Adapts StorageModule to a Dagger Factory for PageStorage: get, pageStorage and the static
 * providePageStorage all end in checkedPageStorage, which asks the module anew on every call and
 * caches nothing.
 */
package io.gallero.sdk.storagemodule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorage;

public final class PageStorageFactory implements Factory<PageStorage> {
  private final StorageModule module;

  public PageStorageFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorage get() {
    return pageStorage();
  }

  public PageStorage pageStorage() {
    return providePageStorage(module);
  }

  public static PageStorage providePageStorage(StorageModule instance) {
    return checkedPageStorage(instance);
  }

  public static PageStorageFactory create(StorageModule module) {
    return new PageStorageFactory(module);
  }

  /**
   * A null from the module's pageStorage is turned into an exception with the message below
   * instead of reaching the caller.
   */
  public static PageStorage checkedPageStorage(StorageModule instance) {
    return Preconditions.checkNotNull(
        instance.pageStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
