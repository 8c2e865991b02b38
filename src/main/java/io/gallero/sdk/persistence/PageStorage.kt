/*
 * Declares where each page's images live on disk: a pages directory holds one entry per page ID,
 * and each image kind maps to a file named by ImageType inside that page's entry. Lookups return
 * File handles and may throw IOException.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.process.ImageFilterType
import java.io.File
import java.io.IOException

interface PageStorage {
    enum class ImageType(val fileName: String) {
        ORIGINAL_IMAGE("original_image"),
        ORIGINAL_IMAGE_PREVIEW("original_image_preview"),
        DOCUMENT_IMAGE("document_image"),
        DOCUMENT_IMAGE_PREVIEW("document_image_preview"),
        UNFILTERED_DOCUMENT_IMAGE("unfiltered_document_image"),
        UNFILTERED_DOCUMENT_IMAGE_PREVIEW("unfiltered_document_image_preview"),
        /**
         * Only a name prefix; the filter's name is appended to it, so each filter type gets its
         * own preview file in the page directory.
         */
        FILTERED_PREVIEW("filtered_preview_");
    }

    @Throws(IOException::class)
    fun getPageDir(pageId: String): File
    @Throws(IOException::class)
    fun getOriginalImage(pageId: String): File
    @Throws(IOException::class)
    fun getOriginalImagePreview(pageId: String): File
    @Throws(IOException::class)
    fun getDocumentImage(pageId: String): File
    @Throws(IOException::class)
    fun getDocumentImagePreview(pageId: String): File
    @Throws(IOException::class)
    fun getFilteredImagePreview(pageId: String, filterType: ImageFilterType): File
    @Throws(IOException::class)
    fun getUnfilteredDocumentImage(pageId: String): File
    @Throws(IOException::class)
    fun getUnfilteredDocumentImagePreview(pageId: String): File
    @Throws(IOException::class)
    fun getStoredPages(): List<String>
    @Throws(IOException::class)
    fun getPagesDirectory(): File
}
