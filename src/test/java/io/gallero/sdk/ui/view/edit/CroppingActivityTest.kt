/*
 * Checks two failures of CroppingActivity in turn: first before the SDK starts, then after it
 * starts without a valid licence. The test stores a white 200x150 page through
 * PageStorageProcessor and passes it under the PAGE key of the configuration map. It then clears
 * the SDK's static component by reflection. On each start attempt, it compares the innermost cause
 * that failureOf returns.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.persistence.DefaultPageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CroppingActivityTest {

    @Test
    fun needsTheStartedSdkThenEndsInTheLicenceRefusal() {
        val application = RuntimeEnvironment.getApplication()
        val image = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The page is created with the default storage configuration, so the activity has a stored
        // page to open.
        val page = PageStorageProcessor(DefaultPageStorage(application)).createPage(image, PageStorageProcessor.Configuration.DEFAULT())
        val intent = Intent(application, CroppingActivity::class.java)
                .putExtra(CroppingActivity.CONFIGURATION_EXTRA, hashMapOf<String, Any>(CroppingConfigurationParams.PAGE.key to page))
        // The SDK start is kept in a static; other tests of this sandbox may have made it.
        GalleroSDKInitializer::class.java.getDeclaredField("sdkUIComponent").apply { isAccessible = true }.set(null, null)

        val notStarted = failureOf(intent)
        // The cause is put into the failure message, so an unexpected or null result shows up in
        // the report.
        assertTrue("$notStarted", notStarted?.message?.contains("not initialized") == true)

        GalleroSDKInitializer().initialize(application)
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", failureOf(intent)?.message)
    }

    // The innermost cause of what starting the screen throws.
    private fun failureOf(intent: Intent): Throwable? {
        try {
            Robolectric.buildActivity(CroppingActivity::class.java, intent).setup()
        } catch (e: Throwable) {
            var cause = e
            // Follows the cause chain to its end, so the result is the same however many times the
            // error was wrapped on its way out of setup.
            while (cause.cause != null) cause = cause.cause!!
            return cause
        }
        // Null means the screen started without throwing, and both assertions then fail.
        return null
    }
}
