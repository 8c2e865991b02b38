/*
 * Builds the camera fragment's dependencies from the shared UI graph and a NavigatorModule, and
 * sets them on the fragment. The builder demands both inputs. initialize stores the graph and
 * wraps the navigator factory in Dagger's DoubleCheck, so one Navigator is fetched per component
 * and reused. Each inject call makes a new CameraPresenter from a new PageStorageProcessor, the
 * cached navigator and the graph's background scheduler. It also makes a new permission use case
 * over the graph's context.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.camera.CameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerCameraComponent implements CameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The graph's context is null-checked at each call; a null ends injection with a
   * NullPointerException carrying the message below.
   */
  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private PageStorageProcessor getPageStorageProcessor() {
    return new PageStorageProcessor(
        Preconditions.checkNotNull(
            sDKUIComponent.pageStorage(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Arguments are evaluated in order, so a null page storage fails before the navigator is first
   * fetched.
   */
  private CameraPresenter getCameraPresenter() {
    return new CameraPresenter(
        getPageStorageProcessor(),
        providesNavigatorProvider.get(),
        Preconditions.checkNotNull(
            sDKUIComponent.provideBackgroundTaskScheduler(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // DoubleCheck caches the first get() result, so NavigatorModule.providesNavigator runs at most
    // once for this component, even across several injections.
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(CameraFragment fragment) {
    injectCameraFragment(fragment);
  }

  @CanIgnoreReturnValue
  private CameraFragment injectCameraFragment(CameraFragment instance) {
    CameraFragment_MembersInjector.injectCameraPresenter(instance, getCameraPresenter());
    CameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, getCheckCameraPermissionUseCase());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public CameraComponent build() {
      // Both checks run before construction, so no component exists with a missing input; the
      // setters already reject null, so these catch a setter that was never called.
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCameraComponent(this);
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
