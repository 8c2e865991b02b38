/*
 * Implements SDKUIComponent by delegation: the two schedulers come from RXModule, while page
 * storage, settings, file storage, blob manager, blob factory and context come from SdkComponent
 * and are null-checked on every call. Nothing is cached here, so each accessor asks its source
 * anew. Builder.build fills in a new RXModule when none was set but requires an SdkComponent, and
 * the constructor copies both into fields.
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.ui.di.modules.RXModule;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.injection.SdkComponent;

public final class DaggerSDKUIComponent implements SDKUIComponent {
  private SdkComponent sdkComponent;

  private RXModule rXModule;

  private DaggerSDKUIComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.rXModule = builder.rXModule;
    this.sdkComponent = builder.sdkComponent;
  }

  @Override
  public Scheduler provideBackgroundTaskScheduler() {
    // Goes through the module's static provide helper; whether repeated calls share one scheduler
    // is decided by RXModule, not by this class.
    return RXModule_ProvideBackgroundTaskScheduler$gallero_sdk_ui_releaseFactory
        .proxyProvideBackgroundTaskScheduler$gallero_sdk_ui_release(rXModule);
  }

  @Override
  public Scheduler provideUiScheduler() {
    return RXModule_ProvideUiScheduler$gallero_sdk_ui_releaseFactory
        .proxyProvideUiScheduler$gallero_sdk_ui_release(rXModule);
  }

  @Override
  public PageStorage pageStorage() {
    return Preconditions.checkNotNull(
        sdkComponent.providePageStorage(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageStorageSettings pageStorageSettings() {
    return Preconditions.checkNotNull(
        sdkComponent.providePageStorageSettings(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageFileStorage pageFileStorage() {
    return Preconditions.checkNotNull(
        sdkComponent.providePageFileStorage(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public BlobManager blobManager() {
    // A null from SdkComponent fails here with the message below rather than reaching the MRZ
    // camera component, which reads blobManager and blobFactory when building its use cases.
    return Preconditions.checkNotNull(
        sdkComponent.blobManger(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public BlobFactory blobFactory() {
    return Preconditions.checkNotNull(
        sdkComponent.blobFactory(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Context provideContext() {
    return Preconditions.checkNotNull(
        sdkComponent.provideContext(), "Cannot return null from a non-@Nullable component method");
  }

  public static final class Builder {
    private RXModule rXModule;

    private SdkComponent sdkComponent;

    private Builder() {
    }

    /**
     * RXModule is optional: a default one is created here so the scheduler accessors always have a
     * module; SdkComponent has no default and its absence throws.
     */
    public SDKUIComponent build() {
      if (rXModule == null) {
        this.rXModule = new RXModule();
      }
      if (sdkComponent == null) {
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSDKUIComponent(this);
    }

    public Builder rXModule(RXModule rXModule) {
      this.rXModule = Preconditions.checkNotNull(rXModule);
      return this;
    }

    /**
     * Null is rejected at set time, so the check in build only fires when this setter was never
     * called.
     */
    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }
  }
}
