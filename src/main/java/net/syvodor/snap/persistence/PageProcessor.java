/*
 * Builds a new page from captured image bytes and produces its preview images. createPage gets a
 * page and a preview from the factory, sets the rotation and the last saved filter, and runs
 * contour detection on the preview. It keeps the detected polygon when that polygon passes the
 * size check. With a polygon, the cropped and filtered preview is cached and written as the
 * optimized preview, and a downscaled, filtered preview is written for each optimization type. All
 * background writes share one static single-thread executor, while rewriteOptimizedPreview redoes
 * the optimized preview synchronously from the stored preview file.
 */
package net.syvodor.snap.persistence;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.entity.RotationType;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.util.bitmap.BitmapLruCache;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.PolygonHelper;

import org.apache.commons.io.IOUtils;

/**
 * Class for optimizing and processing the image linked with page
 */
public class PageProcessor {
    /**
     * Shared by every instance, this executor runs tasks one at a time in submission order. The
     * optimized preview write queued in writeOptimizedPreview therefore finishes before the
     * filtered previews scheduled after it begin.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Scale for the filtered previews; a 1000 by 1500 preview becomes 650 by 975.
     */
    private static final float previewScale = 0.65f;

    private static final Logger logger = LoggerProvider.getLogger();

    private PageFactory pageFactory;
    private PageStoreStrategy pageStoreStrategy;
    private Resources resources;
    private SharedPreferences preferences;
    private BitmapLruCache bitmapLruCache;

    @Inject
    public PageProcessor(PageFactory pageFactory,
                         PageStoreStrategy pageStoreStrategy,
                         Resources resources,
                         SharedPreferences preferences,
                         BitmapLruCache bitmapLruCache) {
        this.pageFactory = pageFactory;
        this.pageStoreStrategy = pageStoreStrategy;
        this.resources = resources;
        this.preferences = preferences;
        this.bitmapLruCache = bitmapLruCache;
    }

    /**
     * The method used to create new page
     * @param image Image source.
     * @param imageOrientation Image orientation in degrees.
     * @return new page
     */
    public Page createPage(byte[] image, int imageOrientation) throws IOException {

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        PageFactory.Result result = pageFactory.buildPage(image, displayMetrics.widthPixels, displayMetrics.heightPixels);

        Page page = result.page;
        page.setRotationType(RotationType.getByDegrees(imageOrientation));

        // Only a previously saved filter overrides the page's default optimization type; since
        // presence is checked first, the NONE fallback is never returned.
        if (preferences.contains("LAST_USED_FILTER")) {
            OptimizationType optimizationType = OptimizationType.getByCode(
                    preferences.getInt("LAST_USED_FILTER", OptimizationType.NONE.getCode()));
            page.setOptimizationType(optimizationType);
        }

        ContourDetector detector = new ContourDetector();
        detector.detect(result.preview);

        List<PointF> polygonF = detector.getPolygonF();
        List<Point> polygon = detector.getPolygon();
        // The integer polygon is used for the emptiness and size checks, while the page stores the
        // float polygon; a failed check leaves the page polygon unchanged.
        if (!polygon.isEmpty() && PolygonHelper.checkPolygonSize(polygon)) {
            page.setPolygon(polygonF);
        }

        writeOptimizedPreview(pageStoreStrategy, page, result.preview, detector);

        return page;
    }

    /**
     * Crops and filters the preview with the page polygon and optimization type, caches the result
     * and writes it as ImageType.OPTIMIZED_PREVIEW in the background, then schedules the filtered
     * previews for all optimization types.
     */
    private void writeOptimizedPreview(PageStoreStrategy pageStoreStrategy, Page page, Bitmap preview, ContourDetector detector)
            throws IOException {

        List<PointF> polygon = page.getPolygon();
        // Without a polygon nothing is cached, written or scheduled, filtered previews included.
        if (polygon.isEmpty()) {
            return;
        }

        final Bitmap optimizedBitmap = detector.processImageF(preview, polygon, page.getOptimizationType().getCode());

        final String path = pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath();
        // The bitmap is cached under the target file path before the background write, so it can
        // be looked up by that path while the file does not yet exist.
        bitmapLruCache.put(path, optimizedBitmap);

        executor.execute(new Runnable() {
            @Override public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    optimizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    logger.logException(e);
                } finally {
                    // closeQuietly also covers a null stream when opening the file failed.
                    IOUtils.closeQuietly(out);
                }
            }
        });

        // Queued after the write task on the same executor, using the full preview rather than the
        // optimized bitmap.
        scheduleFilteredPreviews(pageStoreStrategy, page, preview, detector);
    }

    /**
     * Rewrite optimized preview according to page optimization type.
     * Should not be called from main thread.
     */
    public static void rewriteOptimizedPreview(PageStoreStrategy pageStoreStrategy, Page page, ContourDetector detector) throws IOException {
        List<PointF> polygon = page.getPolygon();
        if (polygon.isEmpty()) {
            return;
        }

        // Reads the stored full preview from disk before cropping and filtering it with the page's
        // current optimization type.
        Bitmap bitmap = BitmapFactory.decodeFile(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).getPath());

        Bitmap processedBitmap = detector.processImageF(bitmap, polygon, page.getOptimizationType().getCode());

        FileOutputStream out = null;

        // Written on the caller's thread; an IOException propagates after the stream is closed.
        try {
            out = new FileOutputStream(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW));
            processedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IOUtils.closeQuietly(out);
        }

        // Filtered previews are rebuilt in the background from the decoded preview after the
        // synchronous write.
        scheduleFilteredPreviews(pageStoreStrategy, page, bitmap, detector);
    }

    private static void scheduleFilteredPreviews(final PageStoreStrategy pageStoreStrategy, final Page page, final Bitmap preview, final ContourDetector detector) {
        executor.execute(new Runnable() {
            @Override public void run() {
                // IOExceptions cannot leave the runnable, so they are logged here.
                try {
                    writeFilteredPreviews(pageStoreStrategy, page, preview, detector);
                } catch (IOException e) {
                    logger.logException(e);
                }
            }
        });
    }

    /**
     * Writes a downscaled, filtered preview for every optimization type.
     */
    private static void writeFilteredPreviews(PageStoreStrategy pageStoreStrategy, Page page, final Bitmap preview, ContourDetector detector) throws IOException {
        final Matrix matrix = new Matrix();
        matrix.setScale(previewScale, previewScale);
        // The scaled copy is made once and reused for each optimization type.
        final Bitmap scaledPreview = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(),
                matrix, true);

        // Each type writes its own file; a failure opening a file ends the loop, so later types
        // get no file on this run.
        for (OptimizationType optType : OptimizationType.values()) {
            final Bitmap filteredPreview = detector.processImageF(scaledPreview, page.getPolygon(), optType.getCode());
            FileOutputStream fileOutputStream = new FileOutputStream(pageStoreStrategy.getFilteredPreviewFile(page.getId(), optType));
            try {
                filteredPreview.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }
}
