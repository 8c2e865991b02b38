package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.process.ImageFilterType
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * Each page is a directory under the pages directory, named by its page ID, holding one file per
 * image kind. This class chooses paths through pageStorage and does all writing through
 * pageStorageProcessor.
 */
class PageFileStorage @Inject constructor(
        private val pageStorageProcessor: PageStorageProcessor,
        private val pageStorage: PageStorage) {

    enum class PageFileType {
        // Not cropped/perspective transformed original image
        ORIGINAL,
        // Cropped and perspective transformed image, with **applied** filter
        DOCUMENT,
        // Cropped and perspective transformed image, with **unapplied** (i.e. normal) filter
        UNFILTERED_DOCUMENT
    }

    // MARK: - Public API

    /**
     * Get a file URI of full-sized image stored on device for the given type.
     *
     * @param pageId    ID of the page of interest.
     * @param type      Type of image.
     */
    fun getImageURI(pageId: String, type: PageFileType): Uri {
        // The URI is built from the path alone, so it is returned even when no file has been
        // written for that type yet.
        return when (type) {
            PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImage(pageId))
            PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImage(pageId))
            PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImage(pageId))
        }
    }

    /**
     * Get a file URI of preview image stored on device for the given type.
     *
     * @param pageId    ID of the page of interest.
     * @param type      Type of image.
     */
    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri {
        return when (type) {
            PageFileType.ORIGINAL -> Uri.fromFile(pageStorage.getOriginalImagePreview(pageId))
            PageFileType.DOCUMENT -> Uri.fromFile(pageStorage.getDocumentImagePreview(pageId))
            PageFileType.UNFILTERED_DOCUMENT -> Uri.fromFile(pageStorage.getUnfilteredDocumentImagePreview(pageId))
        }
    }

    /**
     * Get a file URI of filtered document preview image stored on device for the given filter type.
     *
     * @param pageId    ID of the page of interest.
     * @param filter    The type of filter.
     */
    fun getFilteredPreviewImageURI(pageId: String, filter: ImageFilterType): Uri {
        // Each filter has its own preview file, so previews for different filters coexist within
        // one page directory.
        return Uri.fromFile(pageStorage.getFilteredImagePreview(pageId, filter))
    }

    /**
     * Remove all filtered document preview images of the page.
     *
     * @param pageId            ID of the page of interest.
     */
    fun removeFilteredPreviewImages(pageId: String) {
        // Every known filter type is visited, so previews of all filters are cleared. Missing
        // files are skipped, and a failed delete is silently ignored.
        for (type in ImageFilterType.values()) {
            val filteredImagePreview = pageStorage.getFilteredImagePreview(pageId, type)
            if (filteredImagePreview.exists()) {
                filteredImagePreview.delete()
            }
        }
    }

    /**
     * Create a page and store the given image.
     * Note: all image processing operations (cropping, perspective correction etc.) will be performed with default parameters.
     *
     * @param image The image data in JPEG-encoded format.
     * @return The ID of created page.
     */
    fun add(image: ByteArray): String {
        return add(image, PageStorageProcessor.Configuration.DEFAULT())
    }

    /**
     * Create a page and store the given image.
     * Note: all image processing operations (cropping, perspective correction etc.) will be performed with default parameters.
     *
     * @param image The image data in Bitmap form.
     * @return The ID of created page.
     */
    fun add(image: Bitmap): String {
        return add(image, PageStorageProcessor.Configuration.DEFAULT())
    }

    /**
     * Create a page and store the given image.
     * Note: all image processing operations will be performed with the given configuration.
     *
     * @param image The image data in JPEG-encoded format.
     * @param configuration The processing configuration.
     * @return The ID of created page.
     */
    internal fun add(image: ByteArray, configuration: PageStorageProcessor.Configuration): String {
        // Only the ID is returned. The page object produced by the processor is not kept here.
        return pageStorageProcessor.createPage(image, configuration).pageId
    }

    /**
     * Create a page and store the given image.
     * Note: all image processing operations will be performed with the given configuration.
     *
     * @param image The image data in Bitmap form.
     * @param configuration The processing configuration.
     * @return The ID of created page.
     */
    internal fun add(image: Bitmap, configuration: PageStorageProcessor.Configuration): String {
        return pageStorageProcessor.createPage(image, configuration).pageId
    }

    /**
     * Set the new full-sized image at file URI.
     *
     * @param image         Image data in JPEG-encoded format.
     * @param existingPageId      Existing page for which this new image is set.
     * @param type          Type of image for which it should be applied.
     */
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType) {
        // The full-sized file and its preview are picked by the same type, so both files of one
        // kind stay paired.
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }

        // The full image is written before the preview. If this write throws, the old preview is
        // left unchanged.
        pageStorageProcessor.saveBitmapTo(imageFile, image)
        // The preview is built from the same input data, not read back from the file just saved.
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    /**
     * Set the new full-sized image at file URI.
     *
     * @param image         Image data in Bitmap form.
     * @param existingPageId      Existing page for which this new image is set.
     * @param type          Type of image for which it should be applied.
     */
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType) {
        val imageFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }
        val previewFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }

        pageStorageProcessor.saveBitmapTo(imageFile, image)
        pageStorageProcessor.createPreviewTo(previewFile, image)
    }

    /**
     * Set the preview image of already filtered image.
     *
     * @param filteredPreview  Filtered preview image data.
     * @param existingPageId   Existing page for which this new image is set.
     * @param filter           Used filter.
     */
    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, filter: ImageFilterType) {
        // The data is stored exactly as given, with no scaling, so the caller must already pass
        // preview-sized data. Use generateAndSetFilteredPreviewForId to derive the preview from a
        // full image.
        val filteredImagePreview = pageStorage.getFilteredImagePreview(existingPageId, filter)
        pageStorageProcessor.saveBitmapTo(filteredImagePreview, filteredPreview)
    }

    /**
     * Set the preview image of already filtered image.
     *
     * @param filteredPreview  Filtered preview image.
     * @param existingPageId   Existing page for which this new image is set.
     * @param filter           Used filter.
     */
    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, filter: ImageFilterType) {
        val filteredImagePreview = pageStorage.getFilteredImagePreview(existingPageId, filter)
        pageStorageProcessor.saveBitmapTo(filteredImagePreview, filteredPreview)
    }

    /**
     * Convenience method to create a preview from a full-sized image and save it at file URI.
     *
     * @param filteredImage     Image data.
     * @param existingPageId    Existing page for which this new image is set.
     * @param filter            Used filter.
     * @return preview version of the filtered image.
     */
    fun generateAndSetFilteredPreviewForId(filteredImage: ByteArray, existingPageId: String, filter: ImageFilterType): Bitmap {
        val filteredImagePreview = pageStorage.getFilteredImagePreview(existingPageId, filter)
        // The returned Bitmap is the preview produced by the processor, so callers can display it
        // without reading the file back.
        return pageStorageProcessor.createPreviewTo(filteredImagePreview, filteredImage)
    }

    /**
     * Convenience method to create a preview from a full-sized image and save it at file URI.
     *
     * @param filteredImage    Image data.
     * @param existingPageId   Existing page for which this new image is set.
     * @param filter           Used filter.
     * @return preview version of the filtered image.
     */
    fun generateAndSetFilteredPreviewForId(filteredImage: Bitmap, existingPageId: String, filter: ImageFilterType): Bitmap {
        val filteredImagePreview = pageStorage.getFilteredImagePreview(existingPageId, filter)
        return pageStorageProcessor.createPreviewTo(filteredImagePreview, filteredImage)
    }

    /**
     * Remove images of the page with the specified ID.
     *
     * @param pageId    The ID of the page of interest.
     * @return boolean  Operation status.
     */
    fun remove(pageId: String): Boolean {
        // Deletes the whole page directory with every image and filtered preview in it. A false
        // result can mean some files were already removed.
        return pageStorage.getPageDir(pageId).deleteRecursively()
    }

    /**
     * Remove all pages.
     * Performs IO operations -- call from a background queue/thread.
     *
     * @return boolean Operation status.
     */
    fun removeAll(): Boolean {
        // This deletes the pages directory itself, not just its contents.
        return pageStorage.getPagesDirectory().deleteRecursively()
    }

    /**
     * I/O failures from listing the pages directory propagate to the caller.
     */
    @Throws(IOException::class)
    fun getStoredPages(): List<String> {
        return pageStorage.getStoredPages()
    }

    /**
     * Remove all pages except the given ones.
     */
    fun removeAllExcept(pageIds: List<String>) {
        // Every entry whose name is not in pageIds is removed, including plain files that are not
        // page directories. The check runs pageIds.contains once per entry.
        val filesToDelete = ArrayList<File>()

        // The entry name is compared directly with the page ID, since page directories are named
        // by ID.
        pageStorage.getPagesDirectory().listFiles()?.forEach { file ->
            if (!pageIds.contains(file.name)) {
                filesToDelete.add(file)
            }
        }

        // Page entries are directories holding the page images
        filesToDelete.forEach { it.deleteRecursively() }
    }
}
