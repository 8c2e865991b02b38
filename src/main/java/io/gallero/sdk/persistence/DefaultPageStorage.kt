package io.gallero.sdk.persistence

import android.app.Application
import java.io.File
import java.io.IOException

/**
 * Page storage in the "pages" directory of the app's files directory, made again whenever it is
 * missing (e.g. after removeAll), so a fresh storage lists no pages.
 */
class DefaultPageStorage(private val application: Application) : PageStorageBase(application) {

    @Throws(IOException::class)
    override fun getPagesDirectory(application: Application): File {
        val pagesDir = File(application.filesDir, PAGES_DIR)
        if (!pagesDir.isDirectory && !pagesDir.mkdirs()) {
            throw IOException("Cannot create directory $pagesDir")
        }
        return pagesDir
    }

    override fun getPagesDirectory() = getPagesDirectory(application)

    private companion object {
        const val PAGES_DIR = "pages"
    }
}
