/*
 * Builds and injects the dependencies of an MRZCameraFragment. Builder.build demands both a
 * NavigatorModule and an SDKUIComponent, then initialize keeps the component and wraps the
 * navigator factory once. inject hands the fragment a CheckCameraPermissionUseCase and an
 * MRZCameraPresenter. The presenter is assembled from fresh use cases, the shared Navigator and
 * the background scheduler, while context, blob manager, blob factory and scheduler are read from
 * SDKUIComponent and null-checked on each call.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.interactor.FetchMRZTrainedDataUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment;
import io.gallero.sdk.ui.view.mrz.MRZCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;

import javax.inject.Provider;

public final class DaggerMRZCameraComponent implements MRZCameraComponent {
  private SDKUIComponent sDKUIComponent;

  /**
   * Wrapped by DoubleCheck, so the first get creates the Navigator and every later get on this
   * component returns that same instance.
   */
  private Provider<Navigator> providesNavigatorProvider;

  private DaggerMRZCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new use case per call, so the fragment and its presenter each get separate instances
   * during one injection.
   */
  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private FetchMRZTrainedDataUseCase getFetchMRZTrainedDataUseCase() {
    return new FetchMRZTrainedDataUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.blobManager(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.blobFactory(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * A new presenter per call; of its inputs only the Navigator is shared across calls.
   */
  private MRZCameraPresenter getMRZCameraPresenter() {
    return new MRZCameraPresenter(
        getCheckCameraPermissionUseCase(),
        getFetchMRZTrainedDataUseCase(),
        providesNavigatorProvider.get(),
        Preconditions.checkNotNull(
            sDKUIComponent.provideBackgroundTaskScheduler(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(MRZCameraFragment mrzCameraFragment) {
    injectMRZCameraFragment(mrzCameraFragment);
  }

  @CanIgnoreReturnValue
  private MRZCameraFragment injectMRZCameraFragment(MRZCameraFragment instance) {
    // The fragment's own permission use case is built before the presenter, which then builds
    // another one of its own.
    MRZCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, getCheckCameraPermissionUseCase());
    MRZCameraFragment_MembersInjector.injectMrzCameraPresenter(instance, getMRZCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Both inputs are required with no defaults; each setter already rejects null, so these checks
     * only catch a setter that was never called.
     */
    public MRZCameraComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMRZCameraComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }
}
