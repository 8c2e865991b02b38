package io.gallero.sdk.ui.view.mrz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity

import io.gallero.mrzscanner.model.MRZRecognitionResult

/**
 * The MRZ scanner screen a host starts for a result. The host may pass a configuration map
 * (keys of MRZScannerConfigurationParams) as CONFIGURATION_EXTRA; the recognized fields come back
 * as "extractedFields" with RESULT_OK, a cancel as RESULT_CANCELED.
 */
class MRZScannerActivity : AppCompatActivity() {

    companion object {
        const val CONFIGURATION_EXTRA = "configuration"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained fragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            val mrzCameraFragment = MRZCameraFragment()
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra(CONFIGURATION_EXTRA) as Map<String, Any>?)?.let { mrzCameraFragment.setConfiguration(it) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, mrzCameraFragment, MRZCameraFragment.TAG).commit()
        }
    }

    private val mrzCameraFragment: MRZCameraFragment
        get() = supportFragmentManager.findFragmentByTag(MRZCameraFragment.TAG) as MRZCameraFragment

    fun cancelSnapping() {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun openCameraPermissionSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun requestCameraPermission() = mrzCameraFragment.requestCameraPermission()

    fun finishWithResult(result: MRZRecognitionResult) = mrzCameraFragment.finishWithResult(result)
}
