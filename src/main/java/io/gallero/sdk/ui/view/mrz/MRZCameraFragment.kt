/*
 * Hosts the MRZ camera screen and hands a scan result back to the activity that started it.
 * onCreate builds a Dagger component and injects the presenter and the permission use case. A
 * configuration map given through setConfiguration is applied to the presenter and to the child
 * views of mrzCameraView each time the view is created. onStart and onStop bind and release the
 * presenter, the navigator and the optional beep player, in mirrored order. Presenter navigation
 * events go through MRZCameraNavigator to the bound MRZScannerActivity, which can then call
 * finishWithResult to play the beep and return the result.
 */
package io.gallero.sdk.ui.view.mrz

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

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.R
import io.gallero.sdk.ui.di.components.DaggerMRZCameraComponent
import io.gallero.sdk.ui.di.components.MRZCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.CheckableImageButton
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.FinderOverlayView
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfigurationParams

import javax.inject.Inject

/**
 * Fragment that also acts as a Navigable, so the presenter's navigation events reach the host
 * activity through the navigator exposed below.
 */
class MRZCameraFragment : BaseFragment(), Navigable {

    @Inject
    lateinit var mrzCameraPresenter: MRZCameraPresenter
    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    private lateinit var mrzCameraComponent: MRZCameraComponent
    /**
     * Keyed by each MRZScannerConfigurationParams key, with values cast to the type each param
     * expects; a value of the wrong type throws ClassCastException when the view is created.
     */
    private var mrzCameraConfiguration: Map<String, Any> = HashMap()
    private val navigator = MRZCameraNavigator()
    lateinit var mrzCameraView: MRZCameraView
    /**
     * Defaults to true and may be overwritten by SUCCESS_BEEP_ENABLED in applyConfiguration;
     * onCreateView runs before onStart, so onStart already sees the configured value.
     */
    private var playSuccessBeep: Boolean = true
    /**
     * Exists only between onStart and onStop, and only when the beep is enabled; finishWithResult
     * treats null as "deliver the result at once".
     */
    private var madiaPlayer: MediaPlayer? = null

    init {
        // A retained fragment keeps this instance across configuration changes, so the
        // configuration map and the injected presenter survive; onCreateView still runs again and
        // reapplies the configuration to the new view.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is built from the parent SDKUIComponent, with a NavigatorModule that
        // receives this fragment; inject must run here, before onCreateView applies FLASH_ENABLED
        // to the presenter.
        mrzCameraComponent = DaggerMRZCameraComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
        mrzCameraComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mrzCameraView is taken from the freshly inflated layout before applyConfiguration runs,
        // because almost every param changes one of its child views.
        val rootView: View? = activity?.layoutInflater?.inflate(R.layout.fragment_mrz_camera, container, false)
        mrzCameraView = rootView!!.findViewById(R.id.mrzCameraView)

        applyConfiguration()

        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (playSuccessBeep) {
            madiaPlayer = MediaPlayer.create(context, R.raw.bleep)
        }
        // The navigator is bound before the presenter resumes and unbound only after it pauses, so
        // it stays attached for the whole time the presenter is active.
        navigator.bind(activity)
        // The use case is handed over again on every start, before resume, so the presenter has it
        // whenever it checks the permission.
        mrzCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        mrzCameraPresenter.resume(mrzCameraView)
    }

    override fun onStop() {
        super.onStop()
        if (playSuccessBeep) {
            // Setting the field to null after release makes any later finishWithResult skip the
            // beep and finish at once.
            madiaPlayer?.release()
            madiaPlayer = null
        }
        mrzCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Other request codes are ignored; the presenter re-checks the permission state instead of
        // reading grantResults.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            mrzCameraPresenter.checkCameraPermission()
        }
    }

    /**
     * Replaces the stored map; it reaches the screen only when onCreateView next runs, so it must
     * be set before the view is created.
     */
    fun setConfiguration(map: Map<String, Any>) {
        mrzCameraConfiguration = map
    }

    /**
     * Applies stored configuration
     */
    private fun applyConfiguration() {
        // Each enum value is passed in turn; most take effect only if their key is present, but
        // TOP_BAR_BUTTONS_COLOR is always applied.
        MRZScannerConfigurationParams.values().forEach { applyConfigurationValue(it) }
    }

    /**
     * Retrieves param value from stored configuration data and applies it to view
     */
    private fun applyConfigurationValue(param: MRZScannerConfigurationParams) {
        when (param) {
            MRZScannerConfigurationParams.FLASH_ENABLED -> {
                checkIfValuePresented(param) {
                    mrzCameraPresenter.setFlashEnabled(mrzCameraConfiguration[param.key] as Boolean)
                }
            }
            MRZScannerConfigurationParams.SUCCESS_BEEP_ENABLED -> {
                checkIfValuePresented(param) {
                    playSuccessBeep = mrzCameraConfiguration[param.key] as Boolean
                }
            }
            MRZScannerConfigurationParams.ORIENTATION_LOCK_MODE -> {
                checkIfValuePresented(param) {
                    mrzCameraView.setCameraOrientationMode(mrzCameraConfiguration[param.key] as CameraOrientationMode)
                }
            }
            MRZScannerConfigurationParams.CAMERA_OVERLAY_COLOR -> {
                checkIfValuePresented(param) {
                    // One color is shared by the four frames around the finder and by the finder
                    // overlay's own overlay color.
                    mrzCameraView.findViewById<FrameLayout>(R.id.topCameraOverlay).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                    mrzCameraView.findViewById<FrameLayout>(R.id.leftCameraOverlay).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                    mrzCameraView.findViewById<FrameLayout>(R.id.rightCameraOverlay).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                    mrzCameraView.findViewById<FrameLayout>(R.id.bottomCameraOverlay).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setOverlayColor(mrzCameraConfiguration[param.key] as Int)
                }
            }
            MRZScannerConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<Toolbar>(R.id.cameraTopToolbar).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                    // The camera permission panel takes the same background as the toolbar.
                    mrzCameraView.findViewById<LinearLayout>(R.id.cameraPermissionView).setBackgroundColor(mrzCameraConfiguration[param.key] as Int)
                }
            }
            // The only branch not guarded by checkIfValuePresented: without a configured value it
            // falls back to colorAccent, so these buttons are always tinted.
            MRZScannerConfigurationParams.TOP_BAR_BUTTONS_COLOR -> {
                // get default color if it's value was not set
                val color = if (mrzCameraConfiguration.containsKey(param.key)) mrzCameraConfiguration[param.key] as Int
                else ContextCompat.getColor(context!!, R.color.colorAccent)

                mrzCameraView.findViewById<CheckableImageButton>(R.id.flash_icon).setColorFilter(color)

                mrzCameraView.findViewById<TextView>(R.id.cancelBtn).setTextColor(color)
                mrzCameraView.findViewById<TextView>(R.id.camera_permission_description).setTextColor(color)
                mrzCameraView.findViewById<Button>(R.id.enableCameraBtn).setTextColor(color)

                mrzCameraView.findViewById<ImageView>(R.id.camera_permission_icon).setColorFilter(color)
            }
            MRZScannerConfigurationParams.FINDER_LINE_COLOR -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeColor(mrzCameraConfiguration[param.key] as Int)
                }

            }
            MRZScannerConfigurationParams.FINDER_TEXT_HINT_COLOR -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<TextView>(R.id.mrz_finder_description).setTextColor(mrzCameraConfiguration[param.key] as Int)
                }
            }
            MRZScannerConfigurationParams.FINDER_WIDTH -> {
                checkIfValuePresented(param) {
                    // The layout params are read, changed and set back; setLayoutParams makes the
                    // view lay out again. For example, a value of 600 gives a finder 600 pixels
                    // wide.
                    val mrzFinderParams: ViewGroup.LayoutParams = mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).getLayoutParams()
                    mrzFinderParams.width = mrzCameraConfiguration[MRZScannerConfigurationParams.FINDER_WIDTH.key] as Int
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setLayoutParams(mrzFinderParams)
                }
            }
            MRZScannerConfigurationParams.FINDER_HEIGHT -> {
                checkIfValuePresented(param) {
                    // Same read-modify-write as FINDER_WIDTH, but on the height.
                    val mrzFinderParams: ViewGroup.LayoutParams = mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).getLayoutParams()
                    mrzFinderParams.height = mrzCameraConfiguration[MRZScannerConfigurationParams.FINDER_HEIGHT.key] as Int
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setLayoutParams(mrzFinderParams)
                }
            }
            MRZScannerConfigurationParams.FINDER_LINE_WIDTH -> {

                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<FinderOverlayView>(R.id.finder_overlay).setStrokeWidth(mrzCameraConfiguration[param.key] as Int)
                }
            }
            MRZScannerConfigurationParams.CANCEL_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<TextView>(R.id.cancelBtn).text = mrzCameraConfiguration[param.key] as String
                }
            }
            MRZScannerConfigurationParams.FINDER_TEXT_HINT -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<TextView>(R.id.mrz_finder_description).text = mrzCameraConfiguration[param.key] as String
                }
            }
            MRZScannerConfigurationParams.ENABLE_CAMERA_EXPLANATION_TEXT -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<TextView>(R.id.camera_permission_description).text = mrzCameraConfiguration[param.key] as String
                }
            }
            MRZScannerConfigurationParams.ENABLE_CAMERA_BUTTON_TITLE -> {
                checkIfValuePresented(param) {
                    mrzCameraView.findViewById<Button>(R.id.enableCameraBtn).text = mrzCameraConfiguration[param.key] as String
                }
            }
        }
    }

    /**
     * containsKey gives a Boolean, and takeIf turns false into null, so block runs only when the
     * key exists; it receives true, which every caller ignores. The result (true or null) is also
     * unused.
     */
    private fun checkIfValuePresented(param: MRZScannerConfigurationParams, block: (Any) -> Unit) =
            mrzCameraConfiguration.containsKey(param.key)
                    .takeIf { it } // set null instead if false
                    ?.also(block)

    /**
     * Requests permission to use device camera unless a permission rationale should be shown
     */
    fun requestCameraPermission() {
        // With no attached activity there is nothing to ask against, so the call does nothing.
        if (activity != null) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.CAMERA)) {
                // Because this is the fragment's own requestPermissions, the answer arrives in
                // onRequestPermissionsResult above with this request code.
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSIONS_REQUEST_CAMERA
                )
            }
        }
    }

    /**
     * Passes recognized fields to previous screen
     */
    fun finishWithResult(mrzRecognitionResult: MRZRecognitionResult) {
        if (playSuccessBeep && madiaPlayer != null) {
            // The result is delivered only when the beep has finished playing, so the sound is not
            // cut off by the activity finishing. Without a player it is delivered at once.
            madiaPlayer?.setOnCompletionListener {
                // The listener is set again on each call, so only the latest result is delivered
                // when the sound completes.
                activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
                activity?.finish()
            }
            madiaPlayer?.start()
        } else {
            // Used when the beep is disabled or the player was already released in onStop.
            activity?.setResult(Activity.RESULT_OK, buildResultIntent(mrzRecognitionResult))
            activity?.finish()
        }
    }

    /**
     * Builds result [Intent]
     */
    private fun buildResultIntent(result: MRZRecognitionResult): Intent {
        val data = Intent()
        // Callers read the result under the "extractedFields" extra; this putExtra overload needs
        // MRZRecognitionResult to be Parcelable or Serializable.
        data.putExtra("extractedFields", result)
        return data
    }

    companion object {
        const val TAG = "MRZCameraFragmentTAG"
        /**
         * Matched in onRequestPermissionsResult to pick out the answer to the camera request.
         */
        val PERMISSIONS_REQUEST_CAMERA = 2726
    }

    /**
     * The nodes are fixed when the navigator is built; each one pairs a matcher for a presenter
     * navigation value with an action on the bound MRZScannerActivity.
     */
    internal class MRZCameraNavigator : NodeNavigator<MRZScannerActivity>(
            List.list(cancelSnapping(), activateCameraPermission(), requestCameraPermission(),
                    mrzCodeScanned())) {
        /**
         * The node factories live in the companion because they are called in the superclass
         * constructor argument, before any instance exists.
         */
        companion object {
            private fun cancelSnapping() = Nodes.actionNode<MRZScannerActivity>(
                    Nodes.anyOf(List.list(MRZCameraPresenter.NAVIGATE_CANCEL_SNAPPING)),
                    { it.cancelSnapping() }
            )

            private fun activateCameraPermission() = Nodes.actionNode<MRZScannerActivity>(
                    Nodes.anyOf(List.list(MRZCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS)),
                    { it.openCameraPermissionSettings() }
            )

            private fun requestCameraPermission() = Nodes.actionNode<MRZScannerActivity>(
                    Nodes.anyOf(List.list(MRZCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION)),
                    { it.requestCameraPermission() }
            )

            /**
             * Unlike the other nodes, this one matches by type, because each MRZCodeScanned event
             * carries its own recognition result; the cast runs only for values that passed the
             * is-check.
             */
            private fun mrzCodeScanned() = Nodes.actionNode<MRZScannerActivity, Any>(
                    F<Any, Boolean> { it is MRZCameraPresenter.MRZCodeScanned }, Nodes.Action2<MRZScannerActivity, Any> { activity, mrzCodeScanned ->
                activity.finishWithResult((mrzCodeScanned as MRZCameraPresenter.MRZCodeScanned).mrzRecognitionResult)
            }
            )
        }
    }
}
