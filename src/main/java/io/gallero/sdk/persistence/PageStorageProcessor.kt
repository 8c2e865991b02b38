package io.gallero.sdk.persistence

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import io.gallero.sdk.process.ImageFilterType
import net.syvodor.snap.lib.detector.ContourDetector
import net.syvodor.snap.util.snap.PolygonHelper
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

/**
 * Writes page images at the paths pageStorage gives: JPEG data as it is, Bitmaps as JPEG, and
 * previews scaled down to at most PREVIEW_SIZE pixels on the longer side.
 */
class PageStorageProcessor @Inject constructor(private val pageStorage: PageStorage) {

    /**
     * @param filter The filter applied to the document image.
     */
    class Configuration(val filter: ImageFilterType) {
        companion object {
            @JvmStatic
            fun DEFAULT() = Configuration(ImageFilterType.NONE)
        }
    }

    /**
     * Makes a new page directory with the original image and its preview, then the cropped
     * document images (see processDocument).
     */
    @Throws(IOException::class)
    fun createPage(image: ByteArray, configuration: Configuration): Page {
        val pageId = createPageDir()
        saveBitmapTo(pageStorage.getOriginalImage(pageId), image)
        val preview = createPreviewTo(pageStorage.getOriginalImagePreview(pageId), image)
        return processDocument(pageId, decode(image), preview, configuration)
    }

    @Throws(IOException::class)
    fun createPage(image: Bitmap, configuration: Configuration): Page {
        val pageId = createPageDir()
        saveBitmapTo(pageStorage.getOriginalImage(pageId), image)
        val preview = createPreviewTo(pageStorage.getOriginalImagePreview(pageId), image)
        return processDocument(pageId, image, preview, configuration)
    }

    @Throws(IOException::class)
    fun saveBitmapTo(file: File, image: ByteArray) {
        file.writeBytes(image)
    }

    @Throws(IOException::class)
    fun saveBitmapTo(file: File, image: Bitmap) {
        file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    }

    @Throws(IOException::class)
    fun createPreviewTo(file: File, image: ByteArray): Bitmap {
        return createPreviewTo(file, decode(image))
    }

    @Throws(IOException::class)
    fun createPreviewTo(file: File, image: Bitmap): Bitmap {
        val scale = Math.min(1f, PREVIEW_SIZE.toFloat() / Math.max(image.width, image.height))
        val preview = Bitmap.createScaledBitmap(image,
                Math.max(1, Math.round(image.width * scale)), Math.max(1, Math.round(image.height * scale)), true)
        saveBitmapTo(file, preview)
        return preview
    }

    @Throws(IOException::class)
    private fun createPageDir(): String {
        val pageId = UUID.randomUUID().toString()
        val pageDir = pageStorage.getPageDir(pageId)
        if (!pageDir.mkdirs()) {
            throw IOException("Cannot create directory $pageDir")
        }
        return pageId
    }

    /**
     * The document polygon is detected on the preview; as fractions it holds for the original too.
     * When none is found, or it is too small, the whole image is the document. The original is
     * cropped to it twice: unfiltered, and with the configured filter.
     */
    @Throws(IOException::class)
    private fun processDocument(pageId: String, image: Bitmap, preview: Bitmap, configuration: Configuration): Page {
        val detector = ContourDetector()
        detector.detect(preview)
        val polygon = if (detector.polygon.isNotEmpty() && PolygonHelper.checkPolygonSize(detector.polygon))
            detector.polygonF else wholeImage()

        val unfiltered = detector.processImageF(image, polygon, ImageFilterType.NONE.code)
        saveBitmapTo(pageStorage.getUnfilteredDocumentImage(pageId), unfiltered)
        createPreviewTo(pageStorage.getUnfilteredDocumentImagePreview(pageId), unfiltered)

        val document = detector.processImageF(image, polygon, configuration.filter.code)
        saveBitmapTo(pageStorage.getDocumentImage(pageId), document)
        createPreviewTo(pageStorage.getDocumentImagePreview(pageId), document)

        return Page(pageId, polygon)
    }

    private fun wholeImage() = listOf(PointF(0f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0f, 1f))

    @Throws(IOException::class)
    private fun decode(image: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(image, 0, image.size) ?: throw IOException("The image data cannot be decoded")
    }

    private companion object {
        const val JPEG_QUALITY = 90
        const val PREVIEW_SIZE = 1024
    }
}
