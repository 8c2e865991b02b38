/*
 * Checks that PageProcessor.createPage turns JPEG bytes from TestPictures into a page. The page
 * takes its rotation from the given degrees, its filter from shared preferences under
 * LAST_USED_FILTER, and a detected polygon. Preview files are written on the processor's
 * background executor, so each test waits for it through reflection before checking files. A
 * document picture yields a cropped optimized preview, also held in the bitmap cache, and filtered
 * previews. A dark picture yields no polygon, the NONE filter and only the plain preview.
 */
package net.syvodor.snap.persistence;

import static io.gallero.sdk.persistence.TestPictures.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.entity.RotationType;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageProcessorTest {
    private PageStoreStrategy strategy;
    private SharedPreferences preferences;
    private BitmapLruCache cache;
    private PageProcessor processor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        strategy = new PageStoreStrategy(app);
        preferences = app.getSharedPreferences("pages", Context.MODE_PRIVATE);
        cache = new BitmapLruCache();
        // The page factory and the processor share one store, so files the processor writes can be
        // looked up here by page id.
        processor = new PageProcessor(new PageFactory(strategy), strategy, app.getResources(), preferences, cache);
    }

    /** The previews are written on PageProcessor's single background thread: wait for it. */
    private static void awaitWrites() throws Exception {
        // The field is read with get(null), so it must be static. An empty task submitted to a
        // single thread finishes only after every earlier task, so waiting on it means all preview
        // writes are done, within 10 seconds or the test fails with a timeout.
        Field executor = PageProcessor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void createPageDetectsPolygonAndWritesFilteredPreviews() throws Exception {
        // commit() writes synchronously, so createPage already sees GRAYSCALE as the last used
        // filter.
        preferences.edit().putInt("LAST_USED_FILTER", OptimizationType.GRAYSCALE.getCode()).commit();

        // The 90 passed here comes back as ROTATION_90 on the page.
        Page page = processor.createPage(jpeg(document()), 90);
        awaitWrites();

        assertEquals(RotationType.ROTATION_90, page.getRotationType());
        assertEquals(OptimizationType.GRAYSCALE, page.getOptimizationType());
        List<PointF> polygon = page.getPolygon();
        assertEquals(4, polygon.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(CORNERS[2 * i] / 400, polygon.get(i).x, 0.01);
            assertEquals(CORNERS[2 * i + 1] / 300, polygon.get(i).y, 0.01);
        }
        assertTrue(strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED).exists());
        assertTrue(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).exists());

        // The optimized preview is cropped and in the stored filter: grey, not yellow.
        String path = strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).getPath();
        Bitmap optimized = read(path);
        // The cached bitmap for the same path is as wide as the file read back, tying the cache
        // entry to the written preview.
        assertEquals(optimized.getWidth(), cache.get(path).getWidth());
        assertEquals(280, optimized.getWidth(), 2);
        int centre = optimized.getPixel(140, 105);
        // In a grey pixel, red and blue match within 8; a yellow pixel would have blue far below
        // red.
        assertEquals(Color.red(centre), Color.blue(centre), 8);

        for (OptimizationType type : OptimizationType.values()) {
            Bitmap filtered = read(strategy.getFilteredPreviewFile(page.getId(), type).getPath());
            // Filtered previews are 0.65 of the cropped width: 280 × 0.65 = 182 pixels, within 3.
            assertEquals(type.name(), 280 * 0.65, filtered.getWidth(), 3);
        }
    }

    @Test
    public void darkFrameKeepsNoPolygonAndWritesNoPreviews() throws Exception {
        // With the preferences cleared there is no stored filter, so the page gets NONE.
        preferences.edit().clear().commit();

        Page page = processor.createPage(jpeg(dark()), 0);
        awaitWrites();

        assertEquals(OptimizationType.NONE, page.getOptimizationType());
        assertTrue(page.getPolygon().isEmpty());
        assertTrue(strategy.getImageFile(page.getId(), Page.ImageType.PREVIEW).exists());
        assertFalse(strategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED_PREVIEW).exists());
        for (OptimizationType type : OptimizationType.values()) {
            assertFalse(strategy.getFilteredPreviewFile(page.getId(), type).exists());
        }
    }
}
