/*
 * Dagger component that injects BarcodeCameraFragment. It takes the context from the parent
 * SDKUIComponent to build the camera permission use case, and a navigator from NavigatorModule to
 * build the presenter. The builder must be given both the module and the parent component before
 * build(). The navigator provider is wrapped in DoubleCheck, so every presenter from one component
 * shares one Navigator. The use case and the presenter themselves are built anew on each inject.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment_MembersInjector;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

import javax.inject.Provider;

public final class DaggerBarcodeCameraComponent implements BarcodeCameraComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerBarcodeCameraComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CheckCameraPermissionUseCase getCheckCameraPermissionUseCase() {
    // checkNotNull turns a null context from the parent component into an exception with this
    // message instead of passing null on.
    return new CheckCameraPermissionUseCase(
        Preconditions.checkNotNull(
            sDKUIComponent.provideContext(), "Cannot return null from a non-@Nullable component method"));
  }

  private BarcodeCameraPresenter getBarcodeCameraPresenter() {
    return new BarcodeCameraPresenter(providesNavigatorProvider.get());
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // DoubleCheck creates the navigator lazily on first get and returns that same instance
    // afterwards, with thread-safe creation.
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(BarcodeCameraFragment fragment) {
    injectBarcodeCameraFragment(fragment);
  }

  @CanIgnoreReturnValue
  private BarcodeCameraFragment injectBarcodeCameraFragment(BarcodeCameraFragment instance) {
    BarcodeCameraFragment_MembersInjector.injectCheckCameraPermissionUseCase(
        instance, getCheckCameraPermissionUseCase());
    BarcodeCameraFragment_MembersInjector.injectBarcodeCameraPresenter(
        instance, getBarcodeCameraPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public BarcodeCameraComponent build() {
      // Both checks throw IllegalStateException naming the missing piece, so an incomplete builder
      // fails here and not on first use.
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBarcodeCameraComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      // A null module or component is refused at set time, so build() only sees a missing value,
      // never a null one.
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }
}
