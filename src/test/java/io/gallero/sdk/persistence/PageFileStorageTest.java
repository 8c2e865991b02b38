/*
 * Robolectric tests for PageFileStorage, built over a DefaultPageStorage for the test application,
 * using pictures drawn by TestPictures. The first test checks that adding a page keeps the
 * original bytes and stores a cropped document with previews, and that a frame with no document is
 * kept whole. The second replaces images and filtered previews. The third removes one page, then
 * all but one, then all. The first test assumes storage starts empty.
 */
package io.gallero.sdk.persistence;

import static io.gallero.sdk.persistence.TestPictures.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.net.Uri;

import io.gallero.sdk.persistence.PageFileStorage.PageFileType;
import io.gallero.sdk.process.ImageFilterType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageFileStorageTest {
    private PageFileStorage storage;

    @Before
    public void setUp() {
        // The processor and the storage are given the same DefaultPageStorage instance.
        DefaultPageStorage pageStorage = new DefaultPageStorage(RuntimeEnvironment.getApplication());
        storage = new PageFileStorage(new PageStorageProcessor(pageStorage), pageStorage);
    }

    private static Bitmap read(Uri uri) throws Exception {
        // Reads through the URI's file path using TestPictures.read.
        return TestPictures.read(uri.getPath());
    }

    @Test
    public void addStoresOriginalCroppedDocumentAndPreviews() throws Exception {
        assertTrue(storage.getStoredPages().isEmpty());
        byte[] jpeg = jpeg(document());
        String id = storage.add(jpeg);

        assertEquals(Collections.singletonList(id), storage.getStoredPages());
        // The original is stored byte for byte as passed in.
        assertArrayEquals(jpeg, FileUtils.readFileToByteArray(new File(storage.getImageURI(id, PageFileType.ORIGINAL).getPath())));
        // Cropped to the light quadrilateral: 280 x 210, with no dark ground left in its corner.
        for (PageFileType type : new PageFileType[]{PageFileType.DOCUMENT, PageFileType.UNFILTERED_DOCUMENT}) {
            Bitmap document = read(storage.getImageURI(id, type));
            // Expected size comes from CORNERS: the top edge runs from x 60 to x 340, giving 280,
            // and both sides are 210 tall. The tolerance of 2 allows for edge pixels.
            assertEquals(280, document.getWidth(), 2);
            assertEquals(210, document.getHeight(), 2);
            // The yellow 0xFFFFF0A0 has luminance (299·255 + 587·240 + 114·160)/1000 = 235, and
            // the ground 0xFF202020 has 32, so over 200 means the corner is document rather than
            // ground.
            assertTrue(luminance(document.getPixel(4, 4)) > 200);
            // At 280 wide the preview keeps the document's width, while the next test shows a
            // 2000-wide image cut to 1024.
            assertEquals(document.getWidth(), read(storage.getPreviewImageURI(id, type)).getWidth());
        }

        // Nothing detected in a dark frame: the whole image is the document.
        String darkId = storage.add(dark());
        // The 400-pixel width of dark() is kept, so nothing was cropped.
        assertEquals(400, read(storage.getImageURI(darkId, PageFileType.DOCUMENT)).getWidth());
        // Compared as sets, since the order of getStoredPages is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(id, darkId)), new HashSet<>(storage.getStoredPages()));
    }

    @Test
    public void replacesImagesAndFilteredPreviews() throws Exception {
        String id = storage.add(document());

        storage.setImageForId(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), id, PageFileType.DOCUMENT);
        assertEquals(2000, read(storage.getImageURI(id, PageFileType.DOCUMENT)).getWidth());
        Bitmap preview = read(storage.getPreviewImageURI(id, PageFileType.DOCUMENT));
        // 2000 x 1000 is scaled to 1024 x 512, keeping the 2:1 ratio.
        assertEquals(1024, preview.getWidth());
        assertEquals(512, preview.getHeight());

        byte[] jpeg = jpeg(dark());
        storage.setImageForId(jpeg, id, PageFileType.ORIGINAL);
        assertArrayEquals(jpeg, FileUtils.readFileToByteArray(new File(storage.getImageURI(id, PageFileType.ORIGINAL).getPath())));

        // The returned preview is already scaled, here from 3000 wide down to 1024.
        Bitmap filtered = storage.generateAndSetFilteredPreviewForId(Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888), id, ImageFilterType.GRAYSCALE);
        assertEquals(1024, filtered.getWidth());
        storage.setFilteredPreviewForId(jpeg, id, ImageFilterType.BLACK_AND_WHITE);
        File grayscale = new File(storage.getFilteredPreviewImageURI(id, ImageFilterType.GRAYSCALE).getPath());
        File blackAndWhite = new File(storage.getFilteredPreviewImageURI(id, ImageFilterType.BLACK_AND_WHITE).getPath());
        assertEquals(1024, TestPictures.read(grayscale.getPath()).getWidth());
        // Byte input to setFilteredPreviewForId is stored unchanged, unlike the scaled bitmap
        // preview.
        assertArrayEquals(jpeg, FileUtils.readFileToByteArray(blackAndWhite));

        storage.removeFilteredPreviewImages(id);
        // Both filter previews are removed while the document image stays.
        assertFalse(grayscale.exists() || blackAndWhite.exists());
        assertTrue(new File(storage.getImageURI(id, PageFileType.DOCUMENT).getPath()).exists());
    }

    @Test
    public void removesOneAllButSomeAndAll() throws Exception {
        String first = storage.add(dark());
        String second = storage.add(dark());
        String third = storage.add(dark());

        // remove reports success with true.
        assertTrue(storage.remove(first));
        assertEquals(new HashSet<>(Arrays.asList(second, third)), new HashSet<>(storage.getStoredPages()));
        // Only the listed ids survive removeAllExcept.
        storage.removeAllExcept(Collections.singletonList(third));
        assertEquals(Collections.singletonList(third), storage.getStoredPages());
        assertTrue(storage.removeAll());
        assertTrue(storage.getStoredPages().isEmpty());
    }
}
