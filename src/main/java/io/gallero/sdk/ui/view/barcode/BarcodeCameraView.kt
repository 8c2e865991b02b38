/*
 * Inflates the barcode layout, forwards its buttons' clicks to a replaceable listener, and
 * registers itself as a frame handler on the camera's preview buffer. The presenter drives it
 * through updateCameraPermission, updateFlash and closeCamera, and the host sets the format filter
 * and orientation lock. Each frame is decoded, with the finder rectangle when one is given. A
 * found code switches scanning off and is delivered through post.
 */
package io.gallero.sdk.ui.view.barcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.gallero.sdk.R
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.barcode.ZXingBarcodeDetector
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.CheckableFrameLayout
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.camera.PreviewBuffer

/**
 * The camera of the barcode screen. Every preview frame goes to the barcode detector with the
 * format filter; the first code found goes to the listener, on the main thread.
 */
class BarcodeCameraView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), PreviewBuffer.FrameHandler {

    interface Listener {
        fun onCancelClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onBarcodeScanned(result: BarcodeScanningResult)

        companion object {
            // No-op listener, so events before setListener() are ignored without null checks.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onBarcodeScanned(result: BarcodeScanningResult) {}
            }
        }
    }

    /**
     * Starts as the no-op listener, so clicks before setListener are dropped.
     */
    private var listener: Listener = Listener.NULL

    private val barcodeDetector: GalleroBarcodeDetector = ZXingBarcodeDetector(context)

    private val galleroCameraView: GalleroCameraView
    private val flashBtn: CheckableFrameLayout
    private val cameraPermissionView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.barcode_camera_view, this, true)
        galleroCameraView = findViewById(R.id.galleroCameraView)
        flashBtn = findViewById(R.id.flashBtn)
        cameraPermissionView = findViewById(R.id.cameraPermissionView)

        findViewById<View>(R.id.cancelBtn).setOnClickListener { listener.onCancelClicked() }
        flashBtn.setOnClickListener { listener.onFlashClicked() }
        findViewById<View>(R.id.enableCameraBtn).setOnClickListener { listener.onActivateCameraPermission() }

        // Registration happens in init, so frames can arrive before a listener is set; a code
        // found then goes to whatever listener is current when the posted call runs.
        galleroCameraView.previewBuffer.addFrameHandler(this)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setBarcodeFormatsFilter(barcodeFormats: ArrayList<BarcodeFormat>) {
        barcodeDetector.setBarcodeFormatsFilter(barcodeFormats)
    }

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode) {
        // Any other mode leaves the camera's orientation as it is.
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
        // The view's context must be an Activity for the rationale cast. When the permission is
        // denied and the rationale check is false, as on a first request or after the user chose
        // not to be asked again, the panel keeps its current visibility and the camera is not
        // opened.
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

    override fun handleFrame(data: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): Boolean {
        // The finder rectangle is passed on when present; a null decode result returns false at
        // once and nothing is posted.
        val result = (if (finderRect == null) barcodeDetector.decodeWithState(data, width, height, orientation)
        else barcodeDetector.decodeWithState(data, width, height, orientation, finderRect)) ?: return false
        // One code ends the scan: later frames find nothing to report.
        barcodeDetector.enableBarcodeScan(false)
        // post runs the callback on the view's main-thread queue and reads the listener at that
        // moment, so a pause in between routes the code to the no-op listener.
        post { listener.onBarcodeScanned(result) }
        return true
    }
}
