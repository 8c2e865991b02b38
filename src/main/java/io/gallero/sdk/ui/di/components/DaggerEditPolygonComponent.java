/*
 * Builds the edit-polygon fragment's presenter from the shared UI graph and a NavigatorModule. The
 * builder refuses to build until both are set. initialize wraps the navigator factory in
 * DoubleCheck, so the Navigator is fetched once and reused by later injections. Each inject call
 * creates a new EditPolygonPresenter from that navigator, the graph's page file storage and its
 * background scheduler, and stores it in the fragment.
 */
package io.gallero.sdk.ui.di.components;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment_MembersInjector;
import io.gallero.sdk.ui.view.edit.EditPolygonPresenter;

import javax.inject.Provider;

public final class DaggerEditPolygonComponent implements EditPolygonComponent {
  private SDKUIComponent sDKUIComponent;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerEditPolygonComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The navigator is fetched first, then the two graph objects; a null from either graph method
   * throws NullPointerException with the message shown, before the presenter exists.
   */
  private EditPolygonPresenter getEditPolygonPresenter() {
    return new EditPolygonPresenter(
        providesNavigatorProvider.get(),
        Preconditions.checkNotNull(
            sDKUIComponent.pageFileStorage(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            sDKUIComponent.provideBackgroundTaskScheduler(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.sDKUIComponent = builder.sDKUIComponent;
    // The factory keeps the module reference, so the module's navigable is asked for its navigator
    // only on the first get().
    this.providesNavigatorProvider =
        DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(builder.navigatorModule));
  }

  @Override
  public void inject(EditPolygonFragment fragment) {
    injectEditPolygonFragment(fragment);
  }

  @CanIgnoreReturnValue
  private EditPolygonFragment injectEditPolygonFragment(EditPolygonFragment instance) {
    EditPolygonFragment_MembersInjector.injectEditPolygonPresenter(instance, getEditPolygonPresenter());
    return instance;
  }

  public static final class Builder {
    private NavigatorModule navigatorModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Missing inputs surface as IllegalStateException naming the module or graph class that was
     * not passed.
     */
    public EditPolygonComponent build() {
      if (navigatorModule == null) {
        throw new IllegalStateException(
            NavigatorModule.class.getCanonicalName() + " must be set");
      }
      if (sDKUIComponent == null) {
        throw new IllegalStateException(SDKUIComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditPolygonComponent(this);
    }

    public Builder navigatorModule(NavigatorModule navigatorModule) {
      // A null module fails here at once rather than at build.
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }
  }
}
