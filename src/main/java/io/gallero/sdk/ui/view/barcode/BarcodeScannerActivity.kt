package io.gallero.sdk.ui.view.barcode

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity

import io.gallero.sdk.barcode.entity.BarcodeScanningResult

/**
 * The barcode scanner screen a host starts for a result. The host may pass a configuration map
 * (keys of BarcodeScannerConfigurationParams) as CONFIGURATION_EXTRA; a scanned code comes back
 * as "scannedBarcode" with RESULT_OK, a cancel as RESULT_CANCELED.
 */
class BarcodeScannerActivity : AppCompatActivity() {

    companion object {
        const val CONFIGURATION_EXTRA = "configuration"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained fragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            val barcodeCameraFragment = BarcodeCameraFragment()
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra(CONFIGURATION_EXTRA) as Map<String, Any>?)?.let { barcodeCameraFragment.setConfiguration(it) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, barcodeCameraFragment, BarcodeCameraFragment.TAG).commit()
        }
    }

    private val barcodeCameraFragment: BarcodeCameraFragment
        get() = supportFragmentManager.findFragmentByTag(BarcodeCameraFragment.TAG) as BarcodeCameraFragment

    fun cancelSnapping() {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun openCameraPermissionSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun requestCameraPermission() = barcodeCameraFragment.requestCameraPermission()

    fun finishWithResult(result: BarcodeScanningResult) = barcodeCameraFragment.finishWithResult(result)
}
