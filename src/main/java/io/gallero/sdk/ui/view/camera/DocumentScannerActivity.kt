package io.gallero.sdk.ui.view.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity

/**
 * The document scanner screen a host starts for a result. The host may pass a configuration map
 * (keys of DocumentScannerConfigurationParams) as CONFIGURATION_EXTRA; on save the snapped pages
 * come back as SNAPPED_PAGES_EXTRA with RESULT_OK, on cancel the result is RESULT_CANCELED.
 */
class DocumentScannerActivity : AppCompatActivity() {

    companion object {
        const val CONFIGURATION_EXTRA = "configuration"
        const val SNAPPED_PAGES_EXTRA = "snappedPages"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained fragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            val cameraFragment = CameraFragment()
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra(CONFIGURATION_EXTRA) as Map<String, Any>?)?.let { cameraFragment.setConfiguration(it) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, cameraFragment, CameraFragment.TAG).commit()
        }
    }

    fun cancelSnapping() {
        setResult(RESULT_CANCELED)
        finish()
    }

    fun closeSnapping(closeSnapping: CameraPresenter.CloseSnapping) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(SNAPPED_PAGES_EXTRA, closeSnapping.pages))
        finish()
    }

    fun openCameraPermissionSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun requestCameraPermission() {
        (supportFragmentManager.findFragmentByTag(CameraFragment.TAG) as CameraFragment).requestCameraPermission()
    }
}
