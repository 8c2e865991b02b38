/*
 * The presenters call this single check on each resume to choose between opening the camera and
 * asking for the permission.
 */
package io.gallero.sdk.ui.view.interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

/**
 * Tells whether the app holds the camera permission.
 */
class CheckCameraPermissionUseCase(private val context: Context) {

    /**
     * Any status other than PERMISSION_GRANTED yields false.
     */
    fun isCameraPermissionGranted(): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
