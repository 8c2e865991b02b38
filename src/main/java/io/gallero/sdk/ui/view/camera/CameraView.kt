/*
 * A camera screen view that wraps a document camera preview, passes button taps to a listener and
 * mirrors a reactive state object onto its controls. Construction inflates the layout, attaches a
 * contour detector and an auto-snapping controller to the preview, and starts both disabled.
 * updateState stores the state and subscribes to permission, close and page-count streams. Once
 * the camera reports it is open, a block delayed by 300 ms subscribes to mode, flash, multi-page
 * and startup-message streams of whatever state is current then. Detection results become hint
 * texts and taken pictures go to listener.pageSnapped, while the cameraOpened flag guards delayed
 * work and closeCamera resets it and disposes every subscription.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import io.gallero.sdk.R
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.android.synthetic.main.camera_view.view.*
import net.syvodor.snap.camera.AutoSnappingController
import net.syvodor.snap.camera.CameraOpenCallback
import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.camera.ContourDetectorFrameHandler
import net.syvodor.snap.camera.PictureCallback
import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.lib.detector.DetectionResult
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), ICameraView, PictureCallback, ContourDetectorFrameHandler.ResultHandler {

    /**
     * Posted on hintHandler after each shown hint; besides hiding the hint it clears
     * previousDetectionResult, so a result that recurs later is shown again instead of being
     * skipped by the duplicate check in showUserGuidance.
     */
    private val hideHintRunnable: () -> Unit = {
        hint.visibility = View.GONE
        previousDetectionResult = null
    }

    /**
     * Replaced as a whole by updateState; until then it is DEFAULT, so reads such as
     * state.flash.value before any update see the default state's streams.
     */
    private var state: ICameraView.State = ICameraView.State.DEFAULT

    /**
     * Starts as the NULL listener so the click handlers and camera callbacks never need a null
     * check.
     */
    private var listener: ICameraView.Listener = ICameraView.Listener.NULL

    /**
     * Set true in onCameraOpened and false in closeCamera; the delayed open block,
     * updateFlashState and updateMultiPageState only act while it is true.
     */
    private val cameraOpened = AtomicBoolean(false)

    /**
     * Holds every Rx subscription this view makes; clear() in closeCamera disposes all of them,
     * including those from subscribeViews, so permission, close and page-count changes are
     * observed again only after another updateState.
     */
    private val subscribtions = CompositeDisposable()

    /**
     * When empty, updateSaveBtn uses the plural resource; otherwise the label is the count
     * followed by this text.
     */
    var pageText = ""

    /**
     * Each hint override is used when non-empty; an empty value makes showUserGuidance fall back
     * to the matching theme attribute.
     */
    var hintTooDark = ""
    var hintTooNoisy = ""
    var hintNothingDetected = ""
    var hintBadAspectRatio = ""
    var hintBadAngles = ""
    var hintTooSmall = ""
    var hintDontMove = ""

    /**
     * Kept here as well as in the auto-snapping controller so showUserGuidance can show the
     * don't-move hint for OK_BUT_BAD_ASPECT_RATIO.
     */
    private var ignoreBadAspectRatio = false

    /**
     * Both helpers are created in init, start disabled in initCameraView and are switched on by
     * updateAutoSnappingState.
     */
    private val contourDetectorFrameHandler: ContourDetectorFrameHandler
    private val autoSnappingController: AutoSnappingController

    init {
        // Inflating with attachToRoot true makes the synthetic references such as
        // galleroCameraView resolve, so this must run before the attach calls below.
        LayoutInflater.from(context).inflate(R.layout.camera_view, this, true)

        contourDetectorFrameHandler = ContourDetectorFrameHandler.attach(galleroCameraView)
        // The controller is attached after the detector because it takes the detector as an
        // argument.
        autoSnappingController = AutoSnappingController.attach(galleroCameraView, contourDetectorFrameHandler)

        cancelBtn.setOnClickListener {
            listener.onCancelClicked()
        }

        saveBtn.setOnClickListener {
            listener.onSavePagesClicked()
        }

        autoSnapBtn.setOnClickListener {
            listener.onAutoSnappingClicked()
        }

        multiPageBtn.setOnClickListener {
            listener.onMultiPageClicked()
        }

        flashBtn.setOnClickListener {
            listener.onFlashClicked()
        }

        shutterBtn.setOnClickListener {
            // Disabling the shutter at once blocks a second takePicture while one is pending; it
            // is enabled again only when updateCameraMode sees pictureProcessing false.
            shutterBtn.isEnabled = false
            galleroCameraView.takePicture(false)
        }

        enableCameraBtn.setOnClickListener {
            listener.onActivateCameraPermission()
        }

        initCameraView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching pauses the preview and disposes subscriptions through closeCamera.
        closeCamera()
    }

    /**
     * Bundles the three flags so updateCameraMode gets one snapshot per change instead of reacting
     * to each stream separately.
     */
    private data class CameraMode(val autoSnapping: Boolean,
                                  val pictureProcessing: Boolean,
                                  val multiPage: Boolean)

    private fun closeCamera() {
        /**
         * The flag is cleared first so a delayed open block still pending returns early instead of
         * starting focus, flash and subscriptions.
         */
        cameraOpened.set(false)
        galleroCameraView.onPause()
        subscribtions.clear()
    }

    override fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        galleroCameraView.setPreviewMode(cameraPreviewMode)
    }

    override fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean) {
        this.ignoreBadAspectRatio = ignoreBadAspectRatio
        autoSnappingController.setIgnoreBadAspectRatio(ignoreBadAspectRatio)
    }

    override fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any orientation mode other than portrait or landscape leaves the preview's orientation
        // untouched.
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    private fun initCameraView() {
        galleroCameraView.setPreviewMode(CameraPreviewMode.FILL_IN)

        galleroCameraView.setCameraOpenCallback(object : CameraOpenCallback {
            override fun onCameraOpened() {
                cameraOpened.set(true)
                // The setup runs 300 ms after the open callback, posted on the preview's own
                // queue.
                galleroCameraView.postDelayed({
                    // Nothing is started when the camera was closed in the meantime.
                    if (!cameraOpened.get()) return@postDelayed
                    galleroCameraView.continuousFocus()
                    galleroCameraView.useFlash(state.flash.value)

                    listener.onCameraOpened()

                    // combineLatest emits only after each of the three streams has emitted at
                    // least once, then on every change; for example autoSnapping true, processing
                    // false and multiPage false yield CameraMode(true, false, false).
                    subscribtions.add(
                            Flowable.combineLatest(
                                    state.autoSnapping,
                                    state.pictureProcessing,
                                    state.multiPage,
                                    Function3<Boolean, Boolean, Boolean, CameraMode> { autoSnap, pictureProcessing, multiPage ->
                                        CameraMode(autoSnap, pictureProcessing, multiPage)
                                    })
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { mode ->
                                        updateCameraMode(mode)
                                    }
                    )
                    subscribtions.add(
                            state.flash
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { updateFlashState(it) }
                    )
                    // multiPage is observed a second time here only to keep the toggle's checked
                    // state in line.
                    subscribtions.add(
                            state.multiPage
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { updateMultiPageState(it) }
                    )
                    subscribtions.add(
                            state.showStartupMessage
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe { startup_massage.visibility = if (it) View.VISIBLE else View.GONE }
                    )

                }, CAMERA_OPENED_DELAY_MILLIS)
            }
        })

        // Detection and auto-snapping stay off until a CameraMode arrives; the default scores of
        // 75.0 and 80.0 can be changed through the public setters.
        contourDetectorFrameHandler.isEnabled = false
        contourDetectorFrameHandler.setAcceptedAngleScore(DEFAULT_ANGLE_SCORE)
        contourDetectorFrameHandler.setAcceptedSizeScore(DEFAULT_SIZE_SCORE)
        // polygonView is registered before this view, so it receives each detected frame first.
        contourDetectorFrameHandler.addResultHandler(polygonView)
        contourDetectorFrameHandler.addResultHandler(this)

        autoSnappingController.isEnabled = false

        // Registers this view so onPictureTaken receives the captured bytes.
        galleroCameraView.addPictureCallback(this)
    }

    override fun setListener(listener: ICameraView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: ICameraView.State) {
        state = newState
        // Each call adds new subscriptions for the new state's streams.
        subscribeViews()
    }

    private fun subscribeViews() {
        subscribtions.add(
                state.cameraPermissionGranted
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { granted ->
                            if (granted) {
                                // A granted permission resumes the preview before the permission
                                // panel is updated.
                                galleroCameraView.onResume()
                            }
                            updateCameraPermissionView(granted)
                        }
        )
        subscribtions.add(
                state.cameraClosed
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            closeCamera()
                        }
        )
        subscribtions.add(
                state.snappedPagesCount
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { snappedPagesCount ->
                            updateSaveBtn(snappedPagesCount)
                        }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateSaveBtn(count: Int) {
        if (pageText == "")saveBtn.text = resources.getQuantityString(
                R.plurals.snapped_pages_count,
                count,
                count
        )
        else saveBtn.text = "$count $pageText"

        saveBtn.visibility = if (count <= 0) View.GONE else View.VISIBLE
    }

    private fun updateCameraPermissionView(granted: Boolean) {
        if (granted) {
            cameraPermissionView.visibility = View.GONE
        } else {
            // The context is cast to Activity, so this view must be created with an Activity
            // context; when permission is missing and no rationale is due, the panel's visibility
            // is left as it was.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
                cameraPermissionView.visibility = View.VISIBLE   // the user previously denied access
            }
        }
    }

    /**
     * While a picture is processed every control is disabled, detection and auto-snapping stop and
     * overlays hide; otherwise the auto-snap state is reapplied and flash, focus and preview are
     * restarted.
     */
    private fun updateCameraMode(mode: CameraMode) {
        progressView.visibility = if (mode.pictureProcessing) View.VISIBLE else View.GONE

        flashBtn.isEnabled = !mode.pictureProcessing
        autoSnapBtn.isEnabled = !mode.pictureProcessing
        multiPageBtn.isEnabled = !mode.pictureProcessing
        shutterBtn.isEnabled = !mode.pictureProcessing
        saveBtn.isEnabled = !mode.pictureProcessing
        if (mode.pictureProcessing) {
            contourDetectorFrameHandler.isEnabled = false
            autoSnappingController.isEnabled = false

            polygonView.visibility = View.GONE
            shutterBtn.visibility = View.GONE
            hint.visibility = View.GONE

        } else {

            updateAutoSnappingState(mode.autoSnapping)

            cameraTopToolbar.visibility = View.VISIBLE

            // Flash is reapplied from the current state value because onPictureTaken turns it off.
            galleroCameraView.useFlash(state.flash.value)

            galleroCameraView.continuousFocus()
            galleroCameraView.startPreview()
        }
    }

    internal fun updateFlashState(flash: Boolean) {
        // Flash changes before the camera opens are ignored here; the delayed open block applies
        // the current flash value instead.
        if (cameraOpened.get()) {
            flashBtn.isChecked = flash
            galleroCameraView.useFlash(flash)
        }
    }

    internal fun updateMultiPageState(multiPage: Boolean) {
        if (cameraOpened.get()) {
            multiPageBtn.isChecked = multiPage
        }
    }

    /**
     * The detector follows the toggle at once, while the controller is only switched a second
     * later and only if the toggle is still checked then; for example, on at 0 s and off at 0.5 s
     * means the callback at 1 s finds it unchecked and does nothing.
     */
    private fun updateAutoSnappingState(autoSnap: Boolean) {
        autoSnapBtn.isChecked = autoSnap

        polygonView.visibility = if (autoSnap) View.VISIBLE else View.GONE
        shutterBtn.visibility = View.VISIBLE

        if (autoSnap) {
            shutterBtn.showAutoButton()
        } else {
            shutterBtn.showManualButton()
        }

        if (!autoSnap) {
            hint.visibility = View.GONE
        }

        contourDetectorFrameHandler.isEnabled = autoSnap

        // The signal value is only a timer tick; delay(1, SECONDS) schedules the check on the main
        // thread.
        subscribtions.add(
                Flowable.fromCallable { Signal.signal() }
                        .delay(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // after delay check again and enable auto snapping
                            if (autoSnapBtn.isChecked) {
                                autoSnappingController.isEnabled = autoSnap
                            }
                        }
        )
    }

    override fun handleResult(detectedFrame: ContourDetectorFrameHandler.DetectedFrame): Boolean {
        // Posting through hint moves the guidance onto the view's UI thread, where text and
        // visibility may be changed.
        hint.post {
            showUserGuidance(detectedFrame.detectionResult)
        }
        return false
    }

    private fun showUserGuidance(result: DetectionResult) {
        // An unchanged result leaves the current hint and its hide timer running.
        if (previousDetectionResult == result) {
            return
        }

        // Cancelling pending callbacks stops the previous hide timer so the new hint gets its full
        // 5000 ms.
        hintHandler.removeCallbacksAndMessages(null)

        when (result) {
            // Each branch uses the override text if set, otherwise reads the resource id from the
            // theme attribute (0 when unset) and recycles the TypedArray in finally.
            DetectionResult.ERROR_TOO_DARK -> if (hintTooDark == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_dark_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintTooDark)
            DetectionResult.ERROR_TOO_NOISY -> if (hintTooNoisy == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_noisy_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintTooNoisy)
            DetectionResult.ERROR_NOTHING_DETECTED -> if (hintNothingDetected == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.nothing_detected_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintNothingDetected)
            DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                // With bad aspect ratios ignored, this result is treated like OK and shows the
                // don't-move hint.
                if (ignoreBadAspectRatio) {
                    if (hintDontMove == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).run {
                        try {
                            getResourceId(
                                    0,
                                    0
                            )
                        } finally {
                            recycle()
                        }
                    }) else hint.setText(hintDontMove)
                } else {
                    if (hintBadAspectRatio == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_aspect_ratio_hint)).run {
                        try {
                            getResourceId(
                                    0,
                                    0
                            )
                        } finally {
                            recycle()
                        }
                    }) else hint.setText(hintBadAspectRatio)
                }
            }
            DetectionResult.OK_BUT_BAD_ANGLES -> if (hintBadAngles == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.bad_angles_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintBadAngles)
            DetectionResult.OK_BUT_TOO_SMALL -> if (hintTooSmall == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.too_small_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintTooSmall)
            DetectionResult.OK -> if (hintDontMove == "") hint.setText(context.obtainStyledAttributes(intArrayOf(R.attr.dont_move_hint)).run {
                try {
                    getResourceId(
                            0,
                            0
                    )
                } finally {
                    recycle()
                }
            }) else hint.setText(hintDontMove)
            else -> {
                // Other results hide the hint and return without recording them, so
                // previousDetectionResult keeps the last shown result.
                hint.visibility = View.GONE
                return
            }
        }

        hint.visibility = View.VISIBLE
        // The hint disappears after 5000 ms unless a different result arrives first and restarts
        // the timer.
        hintHandler.postDelayed(hideHintRunnable, HINT_DELAY_MS)
        previousDetectionResult = result
    }

    override fun onPictureTaken(image: ByteArray, imageOrientation: Int) {
        // Flash is switched off before the page is passed on.
        galleroCameraView.useFlash(false)
        listener.pageSnapped(image, imageOrientation)
    }

    /**
     * These setters pass values straight to the helpers and can override the defaults set in
     * initCameraView.
     */
    fun setAutosnappingSensitivity(sensitivity: Float) {
        autoSnappingController.setSensitivity(sensitivity)
    }

    fun setAcceptedAngleScore(score: Double) {
        contourDetectorFrameHandler.setAcceptedAngleScore(score)
    }

    fun setAcceptedSizeScore(score: Double) {
        contourDetectorFrameHandler.setAcceptedSizeScore(score)
    }

    /**
     * Handler() binds to the looper of the thread creating the view, normally the main thread.
     */
    var hintHandler = Handler()
    var previousDetectionResult: DetectionResult? = null

    companion object {
        /**
         * Delay between the camera open callback and starting focus, flash and the state
         * subscriptions.
         */
        internal val CAMERA_OPENED_DELAY_MILLIS = 300L
        private val HINT_DELAY_MS = 5000L
        private val DEFAULT_ANGLE_SCORE = 75.0
        private val DEFAULT_SIZE_SCORE = 80.0
    }
}
