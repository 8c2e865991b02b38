/*
 * Connects MRZCameraView to navigation. resume attaches the view and runs the permission check,
 * which either asks for the permission or pushes the flash state and a scanner into the view. The
 * scanner is fetched on the background scheduler and cached in mrzScanner. pause cancels a pending
 * fetch before closing the camera, so a fetch cut short is started again on the next granted
 * check. resume and pause must alternate, because pause drops the view reference that every later
 * update goes through.
 */
package io.gallero.sdk.ui.view.mrz

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.interactor.FetchMRZTrainedDataUseCase

import javax.inject.Inject

import net.syvodor.snap.mrzscanner.MRZScanner
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Drives the MRZ screen: the camera permission, the flash, fetching the trained data in the
 * background, and the navigation events.
 */
class MRZCameraPresenter @Inject constructor(
        private var checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
        private val fetchMRZTrainedDataUseCase: FetchMRZTrainedDataUseCase,
        private val navigator: Navigator,
        private val backgroundTaskScheduler: Scheduler) : MRZCameraView.Listener {

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    /**
     * Closes the screen with the recognized fields.
     */
    class MRZCodeScanned(val mrzRecognitionResult: MRZRecognitionResult)

    private var view: MRZCameraView? = null

    private var flash = false

    /**
     * Fetched once, then handed to every view the presenter resumes with.
     */
    private var mrzScanner: MRZScanner? = null

    /**
     * Starts disposed, so the first granted check starts a fetch; while a fetch runs it is not
     * disposed, and a second check starts none.
     */
    private var fetching: Disposable = Disposables.disposed()

    fun setCheckCameraPermissionUseCase(checkCameraPermissionUseCase: CheckCameraPermissionUseCase) {
        this.checkCameraPermissionUseCase = checkCameraPermissionUseCase
    }

    fun setFlashEnabled(enabled: Boolean) {
        flash = enabled
        view?.updateFlash(enabled)
    }

    fun resume(view: MRZCameraView) {
        this.view = view
        view.setListener(this)
        checkCameraPermission()
    }

    fun pause() {
        // Disposing first drops a fetch still running, so its result never reaches a view that is
        // being detached.
        fetching.dispose()
        view?.setListener(MRZCameraView.Listener.NULL)
        view?.closeCamera()
        view = null
    }

    /**
     * Without the permission the camera stays closed and the permission is asked for. With it the
     * trained data is fetched, unless it was before.
     */
    fun checkCameraPermission() {
        val granted = checkCameraPermissionUseCase.isCameraPermissionGranted()
        view?.updateCameraPermission(granted)
        if (!granted) {
            navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
            return
        }
        // Reapplied on each granted check, so a view attached by resume matches the flag kept
        // here.
        view?.updateFlash(flash)
        val scanner = mrzScanner
        if (scanner != null) {
            view?.setMRZScanner(scanner)
        } else if (fetching.isDisposed) {
            fetching = fetchMRZTrainedDataUseCase.fetch()
                    .subscribeOn(backgroundTaskScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mrzScanner = it
                        view?.setMRZScanner(it)
                    }, { LoggerProvider.getLogger().logException(it) })
        }
    }

    override fun onCancelClicked() {
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    /**
     * Flips the presenter's own flag, so the button's checked state never feeds back into it.
     */
    override fun onFlashClicked() = setFlashEnabled(!flash)

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onMRZScanned(mrzRecognitionResult: MRZRecognitionResult) {
        navigator.navigate(MRZCodeScanned(mrzRecognitionResult))
    }
}
