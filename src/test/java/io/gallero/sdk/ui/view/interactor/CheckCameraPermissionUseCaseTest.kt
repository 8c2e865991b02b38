package io.gallero.sdk.ui.view.interactor

import android.Manifest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckCameraPermissionUseCaseTest {

    @Test
    fun tellsGrantedFromDenied() {
        val application = RuntimeEnvironment.getApplication()
        val useCase = CheckCameraPermissionUseCase(application)

        shadowOf(application).denyPermissions(Manifest.permission.CAMERA)
        assertFalse(useCase.isCameraPermissionGranted())

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(useCase.isCameraPermissionGranted())
    }
}
