/*
 * Drives an OCR session over pages whose optimized images are drawn here as white 1200 by 600
 * JPEGs with one line of text. createSession prepares a session for one document. Each
 * processNextPage call handles one page and returns false once all are handled; after that, the
 * recognized text, the paragraph, line and word blocks, and a searchable PDF in the document store
 * can be checked. Temporary files with the ocrpage_ prefix stay in the external cache directory
 * until release removes them. The second test shows a bad OCR data directory failing
 * createSession, and a null page ending the session early.
 */
package net.syvodor.snap.intelligence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.OcrResultBlock;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OcrSessionFactoryTest {

    /** Stores a white page with one line of large black text as the page's optimized image. */
    public static Page writePage(PageStoreStrategy pageStore, String id, String text) throws IOException {
        // The relative-rect check divides by this 1200 width, and the document processor test
        // sizes its PDF pages from these 1200 by 600 pixels.
        Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(90);
        // The text starts at x 100 and has its baseline at y 330, so at size 90 the glyphs sit
        // above 330 and below about 260. That is why the word box is asserted to lie between 230
        // and 350 vertically, with left at least 90.
        canvas.drawText(text, 100, 330, paint);
        // The page store gives the file location, so the session later finds this image under the
        // same id and the OPTIMIZED type.
        try (FileOutputStream out = new FileOutputStream(pageStore.getImageFile(id, Page.ImageType.OPTIMIZED))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The returned page is linked to the written image only through its id.
        return new Page(id);
    }

    @Test
    public void sessionRecognizesPagesIntoBlocksAndSearchablePdf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PageStoreStrategy pageStore = new PageStoreStrategy(context);
        DocumentStoreStrategy documentStore = new DocumentStoreStrategy(context);
        // A page without an image is skipped, yet counts, and the PDF is finished after it.
        Page[] pages = {writePage(pageStore, "p1", "HELLO WORLD"), writePage(pageStore, "p2", "SECOND PAGE"), new Page("p0")};
        Document document = new Document("d1", "scan.pdf");

        OcrSessionFactory.OcrSession session = new OcrSessionFactory(context, documentStore, pageStore, new BlobStoreStrategy())
                .createSession(document, pages, Collections.singletonList(Language.ENG));
        // Three pages give three true results and the fourth call gives false; getCurrentPageIndex
        // then reads 2, the zero-based index of the last page.
        assertTrue(session.processNextPage());
        assertTrue(session.processNextPage());
        assertTrue(session.processNextPage());
        assertFalse(session.processNextPage());
        assertEquals(2, session.getCurrentPageIndex());

        assertTrue(session.getRecognizedText(), session.getRecognizedText().contains("HELLO WORLD"));
        assertTrue(session.getRecognizedText().contains("SECOND PAGE"));
        // There is one paragraph and one line per imaged page, holding four words in all: HELLO,
        // WORLD, SECOND, PAGE.
        assertEquals(2, session.getParagraphs().size());
        assertEquals(2, session.getLines().size());
        assertEquals(4, session.getWords().size());
        OcrResultBlock hello = session.getWords().get(0);
        assertEquals("HELLO", hello.getText());
        assertEquals(OcrResultBlock.OcrResultBlockType.WORD, hello.getType());
        assertTrue(hello.getPixelRect().left >= 90 && hello.getPixelRect().right < 700);
        assertTrue(hello.getPixelRect().top > 230 && hello.getPixelRect().bottom < 350);
        // The relative rectangle is the pixel rectangle divided by the image size: a left edge at
        // pixel 100 gives 100 / 1200 ≈ 0.083.
        assertEquals(hello.getPixelRect().left / 1200f, hello.getRelativeRect().left, 0.001);
        assertTrue(hello.getConfidence() > 80);
        assertEquals("SECOND PAGE", session.getLines().get(1).getText().trim());

        // The PDF holds two pages because the imageless third page adds none.
        try (PDDocument pdf = Loader.loadPDF(documentStore.getDocumentFile("d1", "scan.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("HELLO WORLD") && text.contains("SECOND PAGE"));
        }

        File tempDir = context.getExternalCacheDir();
        // There is one temporary file for each page that had an image, two here, and release
        // deletes both.
        assertEquals(2, tempDir.list((dir, name) -> name.startsWith("ocrpage_")).length);
        session.release();
        assertEquals(0, tempDir.list((dir, name) -> name.startsWith("ocrpage_")).length);
    }

    @Test
    public void missingOcrDataFailsAndANullPageFinishesThePdf() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PageStoreStrategy pageStore = new PageStoreStrategy(context);
        DocumentStoreStrategy documentStore = new DocumentStoreStrategy(context);
        OcrSessionFactory factory = new OcrSessionFactory(context, documentStore, pageStore, new BlobStoreStrategy());
        Page[] pages = {writePage(pageStore, "p1", "HELLO WORLD"), null, writePage(pageStore, "p2", "SECOND PAGE")};

        // With the OCR data directory pointed at a missing path, createSession throws IOException.
        // Clearing the property in finally lets the second session in this test find its data
        // again.
        System.setProperty("snap.ocr.data.dir", "/nonexistent");
        try {
            assertThrows(IOException.class, () -> factory.createSession(new Document("d0", "none.pdf"), pages, Collections.singletonList(Language.ENG)));
        } finally {
            System.clearProperty("snap.ocr.data.dir");
        }

        // The second page is null, so the session processes the first page, then stops. The PDF is
        // finished with one page and the third page is never read.
        OcrSessionFactory.OcrSession session = factory.createSession(new Document("d1", "scan.pdf"), pages, Collections.singletonList(Language.ENG));
        assertTrue(session.processNextPage());
        assertFalse(session.processNextPage());
        try (PDDocument pdf = Loader.loadPDF(documentStore.getDocumentFile("d1", "scan.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
        session.release();
    }
}
