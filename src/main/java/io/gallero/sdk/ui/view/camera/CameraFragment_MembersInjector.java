/*
 * Static helpers that write a presenter and a camera permission use case straight into a
 * CameraFragment's fields, so those fields must be visible in this package; nothing creates an
 * instance.
 */
package io.gallero.sdk.ui.view.camera;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class CameraFragment_MembersInjector {
  private CameraFragment_MembersInjector() {
  }

  public static void injectCameraPresenter(CameraFragment instance, CameraPresenter cameraPresenter) {
    instance.cameraPresenter = cameraPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(
      CameraFragment instance, CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }
}
