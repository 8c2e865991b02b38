/*
 * Sets the barcode fragment's two fields directly: the presenter and the camera permission use
 * case. Those fields must therefore be visible within this package, and no checks are made on the
 * values stored.
 */
package io.gallero.sdk.ui.view.barcode;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BarcodeCameraFragment_MembersInjector {
  private BarcodeCameraFragment_MembersInjector() {
  }

  public static void injectBarcodeCameraPresenter(BarcodeCameraFragment instance, BarcodeCameraPresenter barcodeCameraPresenter) {
    instance.barcodeCameraPresenter = barcodeCameraPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(
      BarcodeCameraFragment instance, CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }
}
