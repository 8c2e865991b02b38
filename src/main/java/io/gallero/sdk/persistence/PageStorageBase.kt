/*
 * Builds page image paths as pagesDir/pageId/fileName, where the pages directory comes from the
 * subclass through the Application held here. FileUtils.getFile only joins path parts, so each
 * getter returns a path whether or not the file exists, and the pages directory is resolved again
 * on every call. The no-argument getPagesDirectory from PageStorage is not implemented here, so
 * concrete subclasses must supply it as well.
 */
package io.gallero.sdk.persistence

import android.app.Application
import io.gallero.sdk.process.ImageFilterType
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

abstract class PageStorageBase(private val context: Application) : PageStorage {

    internal abstract fun getPagesDirectory(application: Application): File

    @Throws(IOException::class)
    private fun getPagesDir() = getPagesDirectory(context)

    override fun getPageDir(pageId: String) = FileUtils.getFile(getPagesDir(), pageId)

    override fun getOriginalImage(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.ORIGINAL_IMAGE.fileName)

    override fun getOriginalImagePreview(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.ORIGINAL_IMAGE_PREVIEW.fileName)

    override fun getDocumentImage(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.DOCUMENT_IMAGE.fileName)

    override fun getDocumentImagePreview(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.DOCUMENT_IMAGE_PREVIEW.fileName)

    /**
     * A filter whose filterName is N maps to the file filtered_preview_N, keeping one preview per
     * filter beside the page's other images.
     */
    override fun getFilteredImagePreview(pageId: String, filterType: ImageFilterType) = FileUtils.getFile(getPagesDir(), pageId, "${PageStorage.ImageType.FILTERED_PREVIEW.fileName}${filterType.filterName}")

    override fun getUnfilteredDocumentImage(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName)

    override fun getUnfilteredDocumentImagePreview(pageId: String) = FileUtils.getFile(getPagesDir(), pageId, PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName)

    override fun getStoredPages(): List<String> {
        // Returns the names of all entries in the pages directory, files included, and none when
        // it does not exist. File.list gives no guaranteed order.
        return getPagesDir().list().orEmpty().asList()
    }
}
