/*
 * Static helpers that set an MRZCameraFragment's presenter and camera permission use case by plain
 * field assignment, so those fields cannot be private; the class itself is never instantiated.
 */
package io.gallero.sdk.ui.view.mrz;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class MRZCameraFragment_MembersInjector {
  private MRZCameraFragment_MembersInjector() {
  }

  public static void injectMrzCameraPresenter(MRZCameraFragment instance, MRZCameraPresenter mrzCameraPresenter) {
    instance.mrzCameraPresenter = mrzCameraPresenter;
  }

  public static void injectCheckCameraPermissionUseCase(
      MRZCameraFragment instance, CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }
}
