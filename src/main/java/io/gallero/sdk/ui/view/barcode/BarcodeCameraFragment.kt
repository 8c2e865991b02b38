/*
 * Runs the barcode camera screen: it builds its injection component, inflates the layout and hands
 * the camera view to the presenter. A caller-supplied configuration map is applied to the view's
 * widgets once per onCreateView, so setConfiguration only affects views inflated after it is
 * called. onStart creates the beep player, binds the navigator to the activity and resumes the
 * presenter; onStop undoes these steps. The presenter emits navigation events, and the nested
 * navigator turns them into calls on BarcodeScannerActivity. finishWithResult returns the scanned
 * result in an Intent, after the beep finishes if a player exists.
 */
package io.gallero.sdk.ui.view.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import fj.F
import fj.data.List

import io.gallero.sdk.R
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.di.components.BarcodeCameraComponent
import io.gallero.sdk.ui.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfigurationParams.*
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.FinderOverlayView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

import javax.inject.Inject

class BarcodeCameraFragment : BaseFragment(), Navigable {

    init {
        // Keeps this instance, with its injected presenter and configuration map, across activity
        // recreation. onCreate is then skipped on recreation, but onCreateView runs again, so the
        // configuration is reapplied to the new view.
        retainInstance = true
    }

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    @Inject
    lateinit var barcodeCameraPresenter: BarcodeCameraPresenter

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var barcodeCameraView: BarcodeCameraView

    private lateinit var barcodeCameraComponent: BarcodeCameraComponent
    /**
     * Non-null only between onStart and onStop, and only when playSuccessBeep was true at onStart.
     */
    private var madiaPlayer: MediaPlayer? = null

    /**
     * Keys are BarcodeScannerConfigurationParams.key values. The type of each value is fixed by
     * its cast in applyConfigurationValue, and a value of any other type throws
     * ClassCastException.
     */
    private var barcodeCameraConfiguration: Map<String, Any> = HashMap()
    private val navigator = BarcodeCameraNavigator()
    /**
     * Defaults to true. SUCCESS_BEEP_ENABLED can override it in onCreateView, which runs before
     * onStart reads it.
     */
    private var playSuccessBeep = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is built from the SDK-wide component plus a NavigatorModule holding this
        // fragment as the Navigable. Injection must finish here, because onStart uses the
        // presenter.
        barcodeCameraComponent = DaggerBarcodeCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        barcodeCameraComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity's inflater, so the activity must be attached; if it is null, the !!
        // throws NullPointerException.
        val rootView = activity?.layoutInflater!!.inflate(R.layout.fragment_barcode_camera, container, false)
        barcodeCameraView = rootView.findViewById(R.id.barcodeCameraView)

        // Must come after the findViewById above, because every branch of applyConfigurationValue
        // reads barcodeCameraView.
        applyConfiguration()

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The player is created only when the beep is enabled. Without a player, finishWithResult
        // finishes at once.
        if (playSuccessBeep) {
            madiaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }
        // The navigator is bound before the presenter resumes with the view, and it is unbound
        // only after the presenter pauses in onStop.
        navigator.bind(activity)
        barcodeCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        barcodeCameraPresenter.resume(barcodeCameraView)
    }

    override fun onStop() {
        super.onStop()
        // Same guard as in onStart. Releasing the player and nulling it means a later
        // finishWithResult takes the immediate branch.
        if (playSuccessBeep) {
            madiaPlayer?.release()
            madiaPlayer = null
        }
        barcodeCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator {
        return navigator
    }

    /**
     * Only the camera request code is handled. The presenter re-checks the permission itself, and
     * grantResults is not read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            barcodeCameraPresenter.checkCameraPermission()
        }
    }

    /**
     * Replaces the whole map, not merged with earlier values. It takes effect at the next
     * onCreateView.
     */
    fun setConfiguration(map: Map<String, Any>) {
        barcodeCameraConfiguration = map
    }

    private fun applyConfiguration() {
        // Every enum constant is visited. A parameter whose key is missing from the map is
        // skipped, except TOP_BAR_BUTTONS_COLOR.
        BarcodeScannerConfigurationParams.values().forEach { configParam ->
            applyConfigurationValue(configParam)
        }
    }

    private fun applyConfigurationValue(configParam: BarcodeScannerConfigurationParams) {
        when (configParam) {
            BARCODE_FORMATS_FILTER -> checkIfValuePresented(configParam) {
                // Because of type erasure, the cast checks only that the value is an ArrayList,
                // not the type of its elements.
                barcodeCameraView.setBarcodeFormatsFilter(barcodeCameraConfiguration[configParam.key] as ArrayList<BarcodeFormat>)
            }
            SUCCESS_BEEP_ENABLED -> checkIfValuePresented(configParam) {
                playSuccessBeep = barcodeCameraConfiguration[configParam.key] as Boolean
            }
            FLASH_ENABLED -> checkIfValuePresented(configParam) {
                barcodeCameraPresenter.setFlashEnabled(barcodeCameraConfiguration[configParam.key] as Boolean)
            }
            TOP_BAR_BACKGROUND_COLOR -> checkIfValuePresented(configParam) {
                // One color tints both the toolbar and the camera-permission panel.
                barcodeCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
                barcodeCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
            }
            // The only branch that is not guarded. Without a configured value it falls back to
            // colorAccent, so these five widgets are always tinted. That lookup needs an attached
            // context.
            TOP_BAR_BUTTONS_COLOR -> {
                val topBarButtonsColor = if (barcodeCameraConfiguration.containsKey(configParam.key))
                    barcodeCameraConfiguration[configParam.key] as Int
                else ContextCompat.getColor(context!!, R.color.colorAccent)
                barcodeCameraView.findViewById<CheckableImageButton>(R.id.flash_icon)
                        .setColorFilter(topBarButtonsColor)
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(topBarButtonsColor)
                barcodeCameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(topBarButtonsColor)
            }
            CAMERA_OVERLAY_COLOR -> checkIfValuePresented(configParam) {
                // The four frames surround the finder, and the finder overlay itself gets the same
                // color.
                barcodeCameraView.findViewById<FrameLayout>(R.id.topCameraOverlay).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
                barcodeCameraView.findViewById<FrameLayout>(R.id.leftCameraOverlay).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
                barcodeCameraView.findViewById<FrameLayout>(R.id.rightCameraOverlay).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
                barcodeCameraView.findViewById<FrameLayout>(R.id.bottomCameraOverlay).setBackgroundColor(barcodeCameraConfiguration[configParam.key] as Int)
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setOverlayColor(barcodeCameraConfiguration[configParam.key] as Int)
            }
            FINDER_LINE_COLOR -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setStrokeColor(barcodeCameraConfiguration[configParam.key] as Int)
            }
            FINDER_TEXT_HINT_COLOR -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<TextView>(R.id.barcode_finder_description)
                        .setTextColor(barcodeCameraConfiguration[configParam.key] as Int)
            }
            FINDER_LINE_WIDTH -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                        .setStrokeWidth(barcodeCameraConfiguration[configParam.key] as Int)
            }
            CANCEL_BUTTON_TITLE -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<TextView>(R.id.cancelBtn)
                        .setText(barcodeCameraConfiguration[configParam.key] as String)
            }
            FINDER_TEXT_HINT -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<TextView>(R.id.barcode_finder_description)
                        .setText(barcodeCameraConfiguration[configParam.key] as String)
            }
            ENABLE_CAMERA_BUTTON_TITLE -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<Button>(R.id.enableCameraBtn)
                        .setText(barcodeCameraConfiguration[configParam.key] as String)
            }
            ENABLE_CAMERA_EXPLANATION_TEXT -> checkIfValuePresented(configParam) {
                barcodeCameraView.findViewById<TextView>(R.id.camera_permission_description)
                        .setText(barcodeCameraConfiguration[configParam.key] as String)
            }
            ORIENTATION_LOCK_MODE -> checkIfValuePresented(configParam) {
                barcodeCameraView.setCameraOrientationMode(barcodeCameraConfiguration[configParam.key] as CameraOrientationMode)
            }
            FINDER_HEIGHT -> checkIfValuePresented(configParam) {
                // The view's existing LayoutParams is changed and then assigned back. Setting
                // layoutParams makes the view lay itself out again with the new height.
                val finder = barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                val layoutParams = finder.layoutParams
                layoutParams.height = barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_HEIGHT.key] as Int
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).layoutParams = layoutParams
            }
            FINDER_WIDTH -> checkIfValuePresented(configParam) {
                val finder = barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay)
                val layoutParams = finder.layoutParams
                // Same steps as FINDER_HEIGHT, but for the width. Here FINDER_WIDTH.key equals
                // configParam.key.
                layoutParams.width = barcodeCameraConfiguration[BarcodeScannerConfigurationParams.FINDER_WIDTH.key] as Int
                barcodeCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).layoutParams = layoutParams
            }
        }
    }

    // Runs the function only when the configuration holds a value for the parameter.
    private fun checkIfValuePresented(configParam: BarcodeScannerConfigurationParams, function: (Any) ->  Unit): Boolean? {
        // The callback receives the presence flag, which is always true when it runs, not the
        // value. Each lambda reads the map itself. The method returns null when the key is absent
        // and true after running; the callers ignore the result.
        val isValuePresented = barcodeCameraConfiguration.containsKey(configParam.key)
        if (!isValuePresented) return null
        function.invoke(isValuePresented)
        return isValuePresented
    }

    /**
     * The permission is requested only when the system reports no rationale should be shown;
     * otherwise, or with no activity, nothing happens. The answer comes back through
     * onRequestPermissionsResult with PERMISSIONS_REQUEST_CAMERA.
     */
    fun requestCameraPermission() {
        activity?.let {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
            }
        }
    }

    fun finishWithResult(barcodeScanningResult: BarcodeScanningResult) {
        // With the beep on, setting the result and finishing wait until playback completes; without
        // a player they happen at once.
        if (playSuccessBeep && madiaPlayer != null) {
            // Each call sets a new completion listener. The activity is looked up when playback
            // completes, so if it is null by then, the result is not set and nothing is finished.
            madiaPlayer?.setOnCompletionListener { _: MediaPlayer ->
                activity?.setResult(Activity.RESULT_OK, buildResultIntent(barcodeScanningResult))
                activity?.finish()
            }
            madiaPlayer?.start()
        } else {
            activity?.setResult(Activity.RESULT_OK, buildResultIntent(barcodeScanningResult))
            activity?.finish()
        }
    }

    /**
     * The result is stored under the "scannedBarcode" extra, which is what the activity's caller
     * receives with RESULT_OK.
     */
    private fun buildResultIntent(barcodeScanningResult: BarcodeScanningResult): Intent {
        val intent = Intent()
        intent.putExtra("scannedBarcode", barcodeScanningResult)
        return intent
    }

    /**
     * Routes presenter navigation events to BarcodeScannerActivity through four nodes. Three match
     * fixed event constants, and one matches a BarcodeScanned event carrying a result.
     */
    internal class BarcodeCameraNavigator : NodeNavigator<BarcodeScannerActivity>(
            List.list(cancelSnapping(), activateCameraPermission(), requestCameraPermission(), barcodeScanned())
    ) {
        companion object {
            private fun cancelSnapping(): NodeNavigator.NavigationNode<BarcodeScannerActivity> {
                // anyOf matches an event against the one listed constant and then calls
                // cancelSnapping on the bound activity.
                return Nodes.actionNode<BarcodeScannerActivity>(Nodes.anyOf(List.list<Any>(BarcodeCameraPresenter.NAVIGATE_CANCEL_SNAPPING)),
                        { activity: BarcodeScannerActivity -> activity.cancelSnapping() }
                )
            }

            private fun activateCameraPermission(): NodeNavigator.NavigationNode<BarcodeScannerActivity> {
                // A permission-settings event opens the app's camera permission settings through
                // the activity.
                return Nodes.actionNode<BarcodeScannerActivity>(Nodes.anyOf(List.list<Any>(BarcodeCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS)),
                        { activity: BarcodeScannerActivity -> activity.openCameraPermissionSettings() }
                )
            }

            private fun requestCameraPermission(): NodeNavigator.NavigationNode<BarcodeScannerActivity> {
                // A request event goes to the activity, which requests the camera permission.
                return Nodes.actionNode<BarcodeScannerActivity>(Nodes.anyOf(List.list<Any>(BarcodeCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION)),
                        { activity: BarcodeScannerActivity -> activity.requestCameraPermission() }
                )
            }

            private fun barcodeScanned(): NodeNavigator.NavigationNode<BarcodeScannerActivity> {
                // This node matches on type instead of a fixed constant, because each
                // BarcodeScanned event carries its own result. The action casts the event and
                // passes its result to the activity's finishWithResult.
                return Nodes.actionNode(F<Any, Boolean> { navigationEvent -> navigationEvent is BarcodeCameraPresenter.BarcodeScanned },
                        Nodes.Action2<BarcodeScannerActivity, Any> { activity: BarcodeScannerActivity, navigationEvent: Any? ->
                            activity.finishWithResult((navigationEvent as BarcodeCameraPresenter.BarcodeScanned).result)
                        }
                )
            }
        }
    }

    companion object {
        const val TAG = "BarcodeCameraFragmentTAG"
        /**
         * Used as the code in requestPermissions and checked again in onRequestPermissionsResult.
         */
        val PERMISSIONS_REQUEST_CAMERA = 2728
    }

}
