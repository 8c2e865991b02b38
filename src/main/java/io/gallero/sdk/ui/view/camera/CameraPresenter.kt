package io.gallero.sdk.ui.view.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

import net.syvodor.snap.util.log.LoggerProvider

/**
 * Drives the document scanner: keeps the screen's state in ICameraView.State.DEFAULT (which the
 * fragment resets once per creation), stores every snapped picture as a page and raises the
 * navigation events. Pages are made by the processor PageFileStorage.add hands on to, because
 * add keeps only the page ID and the host needs the whole page (its detected polygon too).
 */
class CameraPresenter @Inject constructor(
        private val pageStorageProcessor: PageStorageProcessor,
        private val navigator: Navigator,
        private val backgroundTaskScheduler: Scheduler) : ICameraView.Listener {

    companion object {
        const val NAVIGATE_CANCEL_SNAPPING = "NAVIGATE_CANCEL_SNAPPING"
        const val NAVIGATE_CAMERA_PERMISSION_SETTINGS = "NAVIGATE_CAMERA_PERMISSION_SETTINGS"
        const val NAVIGATE_REQUEST_CAMERA_PERMISSION = "NAVIGATE_REQUEST_CAMERA_PERMISSION"
    }

    /**
     * Closes the screen, handing the snapped pages to the host.
     */
    class CloseSnapping(val pages: ArrayList<Page>)

    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    private val state: ICameraView.State
        get() = ICameraView.State.DEFAULT

    private val snappedPages = ArrayList<Page>()

    private var imageScale = 1f

    private var view: ICameraView? = null

    fun resume(view: ICameraView) {
        this.view = view
        view.setListener(this)
        view.updateState(state)
        checkCameraPermission()
    }

    fun pause() {
        view?.setListener(ICameraView.Listener.NULL)
        view = null
        state.cameraClosed.onNext(Signal.signal())
    }

    fun setAutoSnappingEnabled(enabled: Boolean) = state.autoSnapping.onNext(enabled)

    fun setFlashEnabled(enabled: Boolean) = state.flash.onNext(enabled)

    fun setMultiPageEnabled(enabled: Boolean) = state.multiPage.onNext(enabled)

    /**
     * Scales each snapped picture before it is stored, e.g. 0.5f halves its sides.
     */
    fun setImageScale(scale: Float) {
        imageScale = scale
    }

    /**
     * Without the permission the camera stays closed and the permission is asked for.
     */
    fun checkCameraPermission() {
        val granted = checkCameraPermissionUseCase.isCameraPermissionGranted()
        state.cameraPermissionGranted.onNext(granted)
        if (!granted) {
            navigator.navigate(NAVIGATE_REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onCancelClicked() {
        navigator.navigate(NAVIGATE_CANCEL_SNAPPING)
    }

    override fun onSavePagesClicked() {
        navigator.navigate(CloseSnapping(ArrayList(snappedPages)))
    }

    override fun onAutoSnappingClicked() = state.autoSnapping.onNext(!state.autoSnapping.value!!)

    override fun onMultiPageClicked() = state.multiPage.onNext(!state.multiPage.value!!)

    override fun onFlashClicked() = state.flash.onNext(!state.flash.value!!)

    override fun onActivateCameraPermission() {
        navigator.navigate(NAVIGATE_CAMERA_PERMISSION_SETTINGS)
    }

    override fun onCameraOpened() = state.showStartupMessage.onNext(false)

    /**
     * The page is stored in the background while the view shows the processing state. In
     * single-page mode the first page closes the screen.
     */
    override fun pageSnapped(image: ByteArray, imageOrientation: Int) {
        state.pictureProcessing.onNext(true)
        Single.fromCallable { storePage(image, imageOrientation) }
                .subscribeOn(backgroundTaskScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    snappedPages.add(page)
                    state.snappedPagesCount.onNext(snappedPages.size)
                    state.pictureProcessing.onNext(false)
                    if (!state.multiPage.value!!) {
                        navigator.navigate(CloseSnapping(ArrayList(snappedPages)))
                    }
                }, { e ->
                    LoggerProvider.getLogger().logException(e)
                    state.pictureProcessing.onNext(false)
                })
    }

    /**
     * Turns the picture upright and scales it when needed; otherwise the JPEG is stored as taken.
     */
    private fun storePage(image: ByteArray, imageOrientation: Int): Page {
        if (imageScale == 1f && imageOrientation == 0) {
            return pageStorageProcessor.createPage(image, PageStorageProcessor.Configuration.DEFAULT())
        }
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
        val matrix = Matrix()
        matrix.postScale(imageScale, imageScale)
        matrix.postRotate(imageOrientation.toFloat())
        return pageStorageProcessor.createPage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true),
                PageStorageProcessor.Configuration.DEFAULT())
    }
}
