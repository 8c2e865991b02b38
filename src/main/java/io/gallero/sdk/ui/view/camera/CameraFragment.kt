/*
 * Hosts the document-scanner camera screen: it builds its own dependency component, injects a
 * presenter and a permission use case, and inflates a layout whose CameraView it passes to the
 * presenter. A caller-supplied map, keyed by the keys of DocumentScannerConfigurationParams, is
 * applied once when the view is created and sets presenter options, camera view settings, colors,
 * texts and button visibility. Presenter results reach DocumentScannerActivity through a private
 * navigator holding four action nodes, bound in onStart and unbound in onStop around the
 * presenter's resume and pause. Camera permission is requested from the fragment, and its result
 * makes the presenter check permission again.
 */
package io.gallero.sdk.ui.view.camera

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import fj.F
import fj.data.List

import io.gallero.sdk.R
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.di.components.CameraComponent
import io.gallero.sdk.ui.di.components.DaggerCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.CheckableTextView
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfigurationParams
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

import net.syvodor.snap.camera.CameraPreviewMode
import net.syvodor.snap.ui.PolygonView

/**
 * Implements Navigable by returning the private CameraNavigator from getNavigator, so the same
 * navigator object is handed out for the whole life of the fragment.
 */
class CameraFragment : BaseFragment(), Navigable {

    companion object {
        const val TAG = "CameraFragmentTAG"

        /**
         * Current camera permission request code
         */
        var PERMISSIONS_REQUEST_CAMERA = 2727
            /**
             * The setter is private to the companion, so outside code can read the request code
             * but not change it; onRequestPermissionsResult compares incoming results against this
             * value.
             */
            private set
    }

    /**
     * Filled by cameraComponent.inject in onCreate; touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var cameraPresenter: CameraPresenter

    /**
     * Injected alongside the presenter and handed to it on every onStart, before resume, so the
     * presenter always has it while running.
     */
    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * Assigned in onCreateView from the inflated layout; every configuration branch and the
     * presenter's resume depend on it being set first.
     */
    lateinit var cameraView: CameraView

    /**
     * Created once per fragment object; because the instance is retained, it outlives activity
     * recreation and is rebound to each new activity in onStart.
     */
    private val navigator = CameraNavigator()

    private lateinit var cameraComponent: CameraComponent

    /**
     * Empty by default, meaning no overrides; setConfiguration replaces the whole map rather than
     * merging into it.
     */
    private var cameraConfiguration: Map<String, Any> = HashMap()

    init {
        // A retained fragment is kept across activity recreation, so the injected presenter,
        // navigator and configuration map survive a rotation.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The component combines the SDK-wide UI component with a NavigatorModule wrapping this
        // fragment; it must be built before injection.
        cameraComponent = DaggerCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()

        // Injection fills both @Inject fields; nothing that uses the presenter may run before this
        // line.
        cameraComponent.inject(this)

        // For a retained fragment onCreate runs once per fragment object, not once per activity
        // recreation, so this reset happens only when a new camera fragment is created.
        ICameraView.State.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the activity's inflater instead of the one passed in; if the fragment has
        // no activity, view is null and the !! on the next line throws.
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_camera, container, false)
        cameraView = view!!.findViewById(R.id.cameraView)

        // Configuration is applied only here, so setConfiguration must be called before the view
        // is created; a later call stores the new map but nothing applies it until the view is
        // created again.
        applyConfiguration()

        return view
    }

    override fun onStart() {
        super.onStart()

        // The navigator is bound before the presenter resumes and unbound only after it pauses, so
        // the presenter runs only while the navigator holds the current activity.
        navigator.bind(activity)
        cameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        cameraPresenter.resume(cameraView)
    }

    override fun onStop() {
        super.onStop()

        // Mirrors onStart in reverse order: pause the presenter first, then release the activity
        // from the navigator.
        cameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator {
        return navigator
    }

    /**
     * Stores the map reference as given; it is read only when applyConfiguration runs during view
     * creation.
     */
    fun setConfiguration(map: Map<String, Any>) {
        cameraConfiguration = map
    }

    /**
     * Walks every constant of DocumentScannerConfigurationParams and applies the value stored
     * under its key, skipping keys that are absent (the top-bar button pair is the exception).
     * Each value is cast to the exact type its branch expects, so a value of another type throws
     * ClassCastException: a Double stored for IMAGE_SCALE fails the cast to Float, while
     * ACCEPTED_ANGLE_SCORE needs a Double, not a Float.
     */
    private fun applyConfiguration() {
        DocumentScannerConfigurationParams.values().forEach {
            when (it) {
                DocumentScannerConfigurationParams.AUTO_SNAPPING_ENABLED -> {
                    // The three Boolean feature flags go to the presenter, while detection tuning
                    // values go to the camera view.
                    checkIfValuePresented(it) { cameraPresenter.setAutoSnappingEnabled(cameraConfiguration[it.key] as Boolean) }
                }
                DocumentScannerConfigurationParams.FLASH_ENABLED -> {
                    checkIfValuePresented(it) { cameraPresenter.setFlashEnabled(cameraConfiguration[it.key] as Boolean) }
                }
                DocumentScannerConfigurationParams.MULTI_PAGE_ENABLED -> {
                    checkIfValuePresented(it) { cameraPresenter.setMultiPageEnabled(cameraConfiguration[it.key] as Boolean) }
                }
                DocumentScannerConfigurationParams.AUTO_SNAPPING_SENSITIVITY -> {
                    checkIfValuePresented(it) { cameraView.setAutosnappingSensitivity(cameraConfiguration[it.key] as Float) }
                }
                DocumentScannerConfigurationParams.CAMERA_PREVIEW_MODE -> {
                    checkIfValuePresented(it) { cameraView.setCameraPreviewMode(cameraConfiguration[it.key] as CameraPreviewMode) }
                }
                DocumentScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                    checkIfValuePresented(it) { cameraView.setCameraOrientationMode(cameraConfiguration[it.key] as CameraOrientationMode) }
                }
                DocumentScannerConfigurationParams.IGNORE_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(it) { cameraView.setIgnoreBadAspectRatio(cameraConfiguration[it.key] as Boolean) }
                }
                DocumentScannerConfigurationParams.ACCEPTED_ANGLE_SCORE -> {
                    checkIfValuePresented(it) { cameraView.setAcceptedAngleScore(cameraConfiguration[it.key] as Double) }
                }
                DocumentScannerConfigurationParams.ACCEPTED_SIZE_SCORE -> {
                    checkIfValuePresented(it) { cameraView.setAcceptedSizeScore(cameraConfiguration[it.key] as Double) }
                }
                DocumentScannerConfigurationParams.IMAGE_SCALE -> {
                    checkIfValuePresented(it) { cameraPresenter.setImageScale(cameraConfiguration[it.key] as Float) }
                }

                DocumentScannerConfigurationParams.POLYGON_COLOR -> {
                    // Polygon, shutter, hint and toolbar views are looked up inside cameraView, so
                    // they must exist in that view's hierarchy or findViewById returns null and
                    // the call throws.
                    checkIfValuePresented(it) { cameraView.findViewById<PolygonView>(R.id.polygonView).setStrokeColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.POLYGON_COLOR_OK -> {
                    checkIfValuePresented(it) {
                        val progressView = cameraView.findViewById<ProgressBar>(R.id.progressView)
                        // SRC_IN keeps the spinner's shape and replaces its color, so the progress
                        // indicator takes the same OK color as the polygon stroke.
                        progressView.indeterminateDrawable.setColorFilter(cameraConfiguration[it.key] as Int, PorterDuff.Mode.SRC_IN)
                        cameraView.findViewById<PolygonView>(R.id.polygonView).setStrokeColorOK(cameraConfiguration[it.key] as Int)
                    }
                }
                DocumentScannerConfigurationParams.POLYGON_LINE_WIDTH -> {
                    checkIfValuePresented(it) { cameraView.findViewById<PolygonView>(R.id.polygonView).setStrokeWidth(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<PolygonView>(R.id.polygonView).setFillColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.POLYGON_BACKGROUND_COLOR_OK -> {
                    checkIfValuePresented(it) { cameraView.findViewById<PolygonView>(R.id.polygonView).setFillColorOK(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_OUTER_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<ShutterButton>(R.id.shutterBtn).setShutterButtonAutoOuterColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.SHUTTER_BUTTON_AUTO_INNER_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<ShutterButton>(R.id.shutterBtn).setShutterButtonAutoInnerColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_OUTER_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<ShutterButton>(R.id.shutterBtn).setShutterButtonManualOuterColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.SHUTTER_BUTTON_MANUAL_INNER_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<ShutterButton>(R.id.shutterBtn).setShutterButtonManualInnerColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.USER_GUIDANCE_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) {
                        val hintView = cameraView.findViewById<TextView>(R.id.hint)
                        // The hint background must be a GradientDrawable or this cast throws.
                        val drawable = hintView.background as GradientDrawable
                        // mutate gives the drawable its own state so the recolor does not spread
                        // to other views sharing the same background resource; passing the same
                        // color twice to setColors yields a solid fill.
                        val color = cameraConfiguration[it.key] as Int
                        (drawable.mutate() as GradientDrawable).setColors(intArrayOf(color, color))
                    }
                }
                DocumentScannerConfigurationParams.USER_GUIDANCE_TEXT_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<TextView>(R.id.hint).setTextColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(cameraConfiguration[it.key] as Int) }
                }
                // Runs for both constants even when neither key is present, falling back to the
                // accent and inactive resource colors; both passes compute the same list, so
                // running twice gives the same result. context!! throws if the fragment is
                // detached.
                DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR, DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR -> {
                    val activeColor = if (cameraConfiguration.containsKey(DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key))
                        cameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_ACTIVE_COLOR.key] as Int else ContextCompat.getColor(context!!, R.color.colorAccent)
                    val inactiveColor = if (cameraConfiguration.containsKey(DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key))
                        cameraConfiguration[DocumentScannerConfigurationParams.TOP_BAR_BUTTONS_INACTIVE_COLOR.key] as Int else ContextCompat.getColor(context!!, R.color.camera_tool_button_color_inactive)
                    // The first matching state set wins: pressed maps to the active color, then
                    // checked to active, and the negated state_checked matches any unchecked view,
                    // giving the inactive color. A pressed but unchecked button is therefore
                    // active, because the pressed entry comes first.
                    val colorState = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed),
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf(-android.R.attr.state_checked)),
                            intArrayOf(activeColor, activeColor, inactiveColor))
                    // The same list tints the icon and the label of the flash, auto-snap and
                    // multi-page buttons, so all six follow one active and inactive pair.
                    cameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(colorState)
                    cameraView.findViewById<CheckableTextView>(R.id.flash_text_view).setTextColor(colorState)
                    cameraView.findViewById<CheckableImageButton>(R.id.automatic_icon).setColorFilter(colorState)
                    cameraView.findViewById<CheckableTextView>(R.id.automatic_text).setTextColor(colorState)
                    cameraView.findViewById<CheckableImageButton>(R.id.multi_page_icon).setColorFilter(colorState)
                    cameraView.findViewById<CheckableTextView>(R.id.multi_page_text).setTextColor(colorState)
                }
                DocumentScannerConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) {
                        cameraView.findViewById<Toolbar>(R.id.camera_bottom_toolbar).setBackgroundColor(cameraConfiguration[it.key] as Int)
                        // The camera-permission panel shares the bottom bar's background so both
                        // surfaces match.
                        cameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(cameraConfiguration[it.key] as Int)
                    }
                }
                DocumentScannerConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR -> {
                    checkIfValuePresented(it) {
                        // The color is read into a local here because the inner lambda below
                        // shadows it with each drawable.
                        val color = cameraConfiguration[it.key] as Int
                        cameraView.findViewById<TextView>(R.id.saveBtn).setTextColor(color)
                        // compoundDrawables always holds four slots (start, top, end, bottom) with
                        // null for unused ones, which is why each entry is tinted through a safe
                        // call.
                        cameraView.findViewById<TextView>(R.id.saveBtn).compoundDrawables.forEach {
                            it?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        }
                        cameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(color)
                        cameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(color)
                        cameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(color)
                        cameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(color)
                    }
                }
                DocumentScannerConfigurationParams.CAMERA_BACKGROUND_COLOR -> {
                    checkIfValuePresented(it) { cameraView.findViewById<RelativeLayout>(R.id.cameraHolder).setBackgroundColor(cameraConfiguration[it.key] as Int) }
                }
                DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_HIDDEN -> {
                    // True hides the button with GONE, freeing its layout space; false makes it
                    // VISIBLE, so an explicit false can show a button the layout had hidden.
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableFrameLayout>(R.id.multiPageBtn).visibility = if (cameraConfiguration[it.key] as Boolean) View.GONE else View.VISIBLE }
                }
                DocumentScannerConfigurationParams.FLASH_BUTTON_HIDDEN -> {
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableFrameLayout>(R.id.flashBtn).visibility = if (cameraConfiguration[it.key] as Boolean) View.GONE else View.VISIBLE }
                }
                DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_HIDDEN -> {
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableFrameLayout>(R.id.autoSnapBtn).visibility = if (cameraConfiguration[it.key] as Boolean) View.GONE else View.VISIBLE }
                }
                DocumentScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                    checkIfValuePresented(it) { cameraView.findViewById<TextView>(R.id.cancelBtn).text = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.PAGE_COUNTER_BUTTON_TITLE -> {
                    // The page-counter text and the hint strings below are stored as properties on
                    // cameraView instead of being written into a view here.
                    checkIfValuePresented(it) { cameraView.pageText = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_OK -> {
                    checkIfValuePresented(it) { cameraView.hintDontMove = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_SMALL -> {
                    checkIfValuePresented(it) { cameraView.hintTooSmall = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_BAD_ANGLES -> {
                    checkIfValuePresented(it) { cameraView.hintBadAngles = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_BAD_ASPECT_RATIO -> {
                    checkIfValuePresented(it) { cameraView.hintBadAspectRatio = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_NOTHING_DETECTED -> {
                    checkIfValuePresented(it) { cameraView.hintNothingDetected = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_NOISY -> {
                    checkIfValuePresented(it) { cameraView.hintTooNoisy = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.TEXT_HINT_TOO_DARK -> {
                    checkIfValuePresented(it) { cameraView.hintTooDark = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.MULTI_PAGE_BUTTON_TITLE -> {
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableTextView>(R.id.multi_page_text).text = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.FLASH_BUTTON_TITLE -> {
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableTextView>(R.id.flash_text_view).text = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.AUTO_SNAPPING_BUTTON_TITLE -> {
                    checkIfValuePresented(it) { cameraView.findViewById<CheckableTextView>(R.id.automatic_text).text = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                    checkIfValuePresented(it) { cameraView.findViewById<TextView>(R.id.camera_permission_description).text = cameraConfiguration[it.key] as String }
                }
                DocumentScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                    checkIfValuePresented(it) { cameraView.findViewById<Button>(R.id.enableCameraBtn).text = cameraConfiguration[it.key] as String }
                }
            }
        }
    }

    /**
     * containsKey(...).takeIf { it } is true when the key exists and null otherwise; apply runs
     * the block only on true, with that Boolean as receiver, and returns it. The result is
     * therefore true when the value was applied and null when skipped, and a missing key never
     * reaches a cast. Inside the block, it still refers to the enum constant of the outer loop.
     */
    private fun checkIfValuePresented(param: DocumentScannerConfigurationParams, function: Any.() -> Unit): Boolean? {
        val valuePresent = cameraConfiguration.containsKey(param.key).takeIf { it }
        return valuePresent?.apply(function)
    }

    /**
     * A NodeNavigator over DocumentScannerActivity built from four nodes, each pairing a condition
     * on a navigation result with an action on the activity; the list is built once, in the
     * constructor.
     */
    private class CameraNavigator : NodeNavigator<DocumentScannerActivity>(
            List.list(cancelSnapping(), closeSnapping(), activateCameraPermission(), requestCameraPermission())
    ) {
        companion object {
            /**
             * The condition comes from a one-element list holding the presenter's cancel constant;
             * the action ignores the result value and calls cancelSnapping on the activity.
             */
            private fun cancelSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                val condition = Nodes.anyOf(
                        List.list<Any>(CameraPresenter.NAVIGATE_CANCEL_SNAPPING)
                )
                val action = Nodes.Action2<DocumentScannerActivity, Any> { activity, _ -> activity.cancelSnapping() }
                return Nodes.actionNode<DocumentScannerActivity, Any>(condition, action)
            }

            private fun closeSnapping(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                // Unlike the other nodes, this one matches by type, because the action needs the
                // CloseSnapping object itself; the cast in the action relies on this check.
                val condition = F<Any, Boolean> { it is CameraPresenter.CloseSnapping }
                val action = Nodes.Action2<DocumentScannerActivity, Any> { activity, navigationResult -> activity.closeSnapping(navigationResult as CameraPresenter.CloseSnapping) }
                return Nodes.actionNode(condition, action)
            }

            /**
             * Matches the presenter's permission-settings constant and asks the activity to open
             * the camera permission settings.
             */
            private fun activateCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                val condition = Nodes.anyOf(
                        List.list<Any>(CameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS)
                )
                val action = Nodes.Action2<DocumentScannerActivity, Any> { activity, _ -> activity.openCameraPermissionSettings() }
                return Nodes.actionNode<DocumentScannerActivity, Any>(condition, action)
            }

            /**
             * Matches the presenter's request-permission constant and forwards the request to the
             * activity's own requestCameraPermission.
             */
            private fun requestCameraPermission(): NodeNavigator.NavigationNode<DocumentScannerActivity> {
                val condition = Nodes.anyOf(
                        List.list<Any>(CameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION)
                )
                val action = Nodes.Action2<DocumentScannerActivity, Any> { activity, _ -> activity.requestCameraPermission() }
                return Nodes.actionNode<DocumentScannerActivity, Any>(condition, action)
            }
        }
    }
    /**
     * Does nothing when the fragment has no activity, and sends the system request only when no
     * rationale should be shown; when a rationale is due, this method makes no request. Using the
     * fragment's requestPermissions routes the result back to onRequestPermissionsResult below.
     */
    fun requestCameraPermission() {
        activity?.let {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
            }
        }
    }

    /**
     * Grant results are not inspected; for the camera request code the presenter simply re-checks
     * permission, and any other request code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            cameraPresenter.checkCameraPermission()
        }
    }
}
