/*
 * Holds the flash flag and the current view between resume and pause, and turns view callbacks
 * into navigation events. Cancel, permission settings and permission request become strings, and a
 * result becomes a BarcodeScanned object. resume attaches the presenter as listener and checks the
 * permission; pause detaches it and closes the camera.
 */
package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

/**
 * Drives the barcode screen: the camera permission, the flash, and the navigation events.
 */
class BarcodeCameraPresenter @Inject constructor(private val navigator: Navigator) : BarcodeCameraView.Listener {

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    /**
     * Closes the screen with the scanned code.
     */
    class BarcodeScanned(val result: BarcodeScanningResult)

    /**
     * Must be set before resume, which reads it through checkCameraPermission; otherwise that call
     * throws.
     */
    private lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    private var view: BarcodeCameraView? = null

    /**
     * Kept while paused, so the next granted permission check reapplies it to the new view.
     */
    private var flash = false

    fun setCheckCameraPermissionUseCase(checkCameraPermissionUseCase: CheckCameraPermissionUseCase) {
        this.checkCameraPermissionUseCase = checkCameraPermissionUseCase
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash = enabled
        view?.updateFlash(enabled)
    }

    fun resume(view: BarcodeCameraView) {
        this.view = view
        view.setListener(this)
        checkCameraPermission()
    }

    fun pause() {
        // The no-op listener goes in first, so clicks arriving after pause reach nothing.
        view?.setListener(BarcodeCameraView.Listener.NULL)
        view?.closeCamera()
        view = null
    }

    /**
     * Without the permission the camera stays closed and the permission is asked for.
     */
    fun checkCameraPermission() {
        val granted = checkCameraPermissionUseCase.isCameraPermissionGranted()
        view?.updateCameraPermission(granted)
        if (granted) {
            view?.updateFlash(flash)
        } else {
            navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onCancelClicked() {
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    /**
     * Flips the stored flag; setFlashEnabled then updates the view, if one is attached.
     */
    override fun onFlashClicked() = setFlashEnabled(!flash)

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onBarcodeScanned(result: BarcodeScanningResult) {
        navigator.navigate(BarcodeScanned(result))
    }
}
