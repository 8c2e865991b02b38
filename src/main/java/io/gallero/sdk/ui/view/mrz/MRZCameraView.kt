package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.app.Activity
import android.content.Context
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.R
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.mrzscanner.MRZScanner
import net.syvodor.snap.mrzscanner.MRZScannerFrameHandler

/**
 * The camera of the MRZ screen. Once the scanner is set, every preview frame goes to an
 * MRZScannerFrameHandler; the first zone read with valid check digits goes to the listener, on
 * the main thread.
 */
class MRZCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), MRZScannerFrameHandler.ResultHandler {

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onMRZScanned(mrzRecognitionResult: MRZRecognitionResult)

        companion object {
            // No-op listener, so events before setListener() are ignored without null checks.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onMRZScanned(mrzRecognitionResult: MRZRecognitionResult) {}
            }
        }
    }

    private var listener: Listener = Listener.NULL

    private var mrzScannerFrameHandler: MRZScannerFrameHandler? = null

    private val galleroCameraView: GalleroCameraView
    private val flashBtn: CheckableFrameLayout
    private val cameraPermissionView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.mrz_camera_view, this, true)
        galleroCameraView = findViewById(R.id.galleroCameraView)
        flashBtn = findViewById(R.id.flashBtn)
        cameraPermissionView = findViewById(R.id.cameraPermissionView)

        findViewById<View>(R.id.cancelBtn).setOnClickListener { listener.onCancelClicked() }
        flashBtn.setOnClickListener { listener.onFlashClicked() }
        findViewById<View>(R.id.enableCameraBtn).setOnClickListener { listener.onActivateCameraPermission() }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Frames reach the scanner from now on; a later call keeps the first scanner.
     */
    fun setMRZScanner(mrzScanner: MRZScanner) {
        if (mrzScannerFrameHandler == null) {
            mrzScannerFrameHandler = MRZScannerFrameHandler.attach(galleroCameraView, mrzScanner)
            mrzScannerFrameHandler!!.addResultHandler(this)
        }
    }

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        when (cameraOrientationMode) {
            CameraOrientationMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
            else -> {
            }
        }
    }

    /**
     * With the permission the camera opens; without it the permission panel shows once the user
     * has denied the permission before.
     */
    fun updateCameraPermission(granted: Boolean) {
        if (granted) {
            cameraPermissionView.visibility = View.GONE
            galleroCameraView.onResume()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CAMERA)) {
            cameraPermissionView.visibility = View.VISIBLE
        }
    }

    fun updateFlash(flash: Boolean) {
        flashBtn.isChecked = flash
        galleroCameraView.useFlash(flash)
    }

    fun closeCamera() {
        galleroCameraView.onPause()
    }

    override fun handleResult(result: MRZRecognitionResult?): Boolean {
        if (result == null || !result.checkDigitsValid) {
            return false
        }
        // One zone ends the scan: later frames are not read.
        mrzScannerFrameHandler!!.isEnabled = false
        post { listener.onMRZScanned(result) }
        return true
    }
}
