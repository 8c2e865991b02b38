package net.syvodor.snap.intelligence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.tesseract.android.ResultIterator;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.googlecode.tesseract.android.TessPdfRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.OcrResultBlock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Factory for creating OCR sessions.
 */
public class OcrSessionFactory {

    /**
     * File.createTempFile puts a random part between prefix and suffix, so page "p1" gives
     * "ocrpage_<random>p1_rotated", with no image extension.
     */
    private static final String rotatedSuffix = "_rotated";

    private final Context context;
    private final DocumentStoreStrategy documentStore;
    private final PageStoreStrategy pageStore;
    private final BlobStoreStrategy blobStore;

    @Inject
    public OcrSessionFactory(
            Context context,
            DocumentStoreStrategy documentStore,
            PageStoreStrategy pageStore,
            BlobStoreStrategy blobStore
    ) {
        this.context = context;
        this.documentStore = documentStore;
        this.pageStore = pageStore;
        this.blobStore = blobStore;
    }

    /**
     * Creates a new OCR session for the given document and its pages with the given languages.
     * @param document the document
     * @param pages the document's pages to include in OCR
     * @param languages the languages for recognition
     * @return the new OCR session
     * @throws IOException if any error occurs during initialization
     */
    public OcrSession createSession(
            @NotNull Document document,
            @NotNull Page[] pages,
            @NotNull Collection<Language> languages
    ) throws IOException {
        // Construction already does I/O: it creates the document directory and initializes
        // Tesseract.
        return new OcrSessionImpl(document, pages, languages);
    }

    /**
     * Represents a single OCR session of a document.
     */
    public interface OcrSession {
        /**
         * Recognizes the next page of the document that was passed at initialization of this session.
         * @return true, if the next page could be recognized successfully,
         *          false, if the previous page was the last page of the document or the next page is null
         * @throws IOException if a page cannot be recognized
         */
        boolean processNextPage() throws IOException;

        /**
         * @return text that has been recognized so far
         */
        String getRecognizedText();

        /**
         * @return current paragraph results list
         */
        List<OcrResultBlock> getParagraphs();

        /**
         * @return current line results list
         */
        List<OcrResultBlock> getLines();

        /**
         * @return current word results list
         */
        List<OcrResultBlock> getWords();

        /**
         * @return The next page of the document to be processed or null if all pages have been processed
         */
        Page getCurrentPage();

        /**
         *
         * @return The index of the page processed last, beginning from 0, or -1 if no page has been processed
         */
        int getCurrentPageIndex();

        /**
         * Releases this OCR session and all occupied resources. This object may not be used after this session is released.
         */
        void release();
    }

    /**
     * OCR session that recognizes the pages with Tesseract and renders them into the document's PDF.
     */
    private class OcrSessionImpl implements OcrSession {

        /* Output results */
        private final StringBuilder recognizedText = new StringBuilder();
        private final List<OcrResultBlock> paragraphs = new ArrayList<>();
        private final List<OcrResultBlock> lines = new ArrayList<>();
        private final List<OcrResultBlock> words = new ArrayList<>();

        /* Resources */
        private final List<File> tempFiles = new ArrayList<>();
        /**
         * Index of the next page to process; it also equals the number of pages processed so far.
         */
        private int pageIndex = 0;
        private final Page[] pages;
        private final TessBaseAPI tessApi;
        private final TessPdfRenderer pdfRenderer;

        private OcrSessionImpl(
                Document document,
                Page[] pages,
                Collection<Language> languages
        ) throws IOException {

            this.pages = pages;

            // Create document directory if necessary:
            documentStore.getDocumentDir(document.getId()).mkdirs();

            // Only this file's path without its extension is used, as the base name for the PDF
            // renderer output.
            File documentFile = documentStore.getDocumentFile(document.getId(), document.getName());

            tessApi = initTessApi(Language.languageCodes(languages));

            pdfRenderer = new TessPdfRenderer(tessApi, FilenameUtils.removeExtension(documentFile.getPath()));
        }

        private TessBaseAPI initTessApi(String... languageCodes) throws IOException {
            TessBaseAPI baseApi = new TessBaseAPI();
            // Tesseract takes the parent of the OCR data directory with a trailing separator;
            // language codes are joined with "+", so codes x and y give "x+y".
            if (!baseApi.init(blobStore.getOCRDataDirectory().getParent() + File.separator, TextUtils.join("+", languageCodes))) {
                baseApi.end();
                throw new IOException("Cannot initialize OCR for " + TextUtils.join("+", languageCodes));
            }
            // Mode 1 is automatic page segmentation with orientation and script detection.
            baseApi.setPageSegMode(1);

            return baseApi;
        }

        @Override
        public boolean processNextPage() throws IOException {
            // Opens the PDF on the first call, even when there turns out to be no page to
            // recognize.
            if (pageIndex == 0) {
                // This is the first page to recognize
                tessApi.beginDocument(pdfRenderer);
            }

            // Processing stops at the first null entry; pageIndex never advances past it, and the
            // PDF is finished with the pages recognized before it.
            if (pageIndex < pages.length && pages[pageIndex] != null) {
                recognizePage(tessApi, pdfRenderer, pages[pageIndex], recognizedText);

                // Once the last array element is recognized, the PDF is finished here.
                if (pageIndex == pages.length - 1) {
                    // This is the last page to recognize
                    tessApi.endDocument(pdfRenderer);
                }

                // Advanced only after recognition, so an IOException leaves pageIndex on the
                // failed page.
                pageIndex++;

                return true;
            } else {
                // No page is left: the PDF is finished here unless the last element already did.
                if (pageIndex < pages.length || pages.length == 0) {
                    tessApi.endDocument(pdfRenderer);
                }
                return false;
            }
        }

        private void recognizePage(
                @NotNull TessBaseAPI baseApi,
                @NotNull TessPdfRenderer pdfRenderer,
                @NotNull Page page,
                @NotNull StringBuilder result
        ) throws IOException {

            final File originalPageFile = pageStore.getImageFile(page.getId(), Page.ImageType.OPTIMIZED);

            // A missing image skips the page silently; it still counts as processed and
            // processNextPage returns true.
            if (!originalPageFile.exists()) {
                // TODO: Something to do with this error?
                return;
            }

            // Rotate bitmap in memory.
            final Bitmap bitmap = rotateBitmap(page, originalPageFile);

            // The saved file is the page image handed to the PDF renderer, while recognition reads
            // the Pix built from the same rotated bitmap, so both share one orientation.
            final File rotatedImage = saveRotatedImage(page, bitmap);

            final Pix preprocessedPix = ReadFile.readBitmap(bitmap);
            // Recognition runs here; text and blocks can only be read afterwards.
            baseApi.addPageToDocument(preprocessedPix, rotatedImage.getPath(), pdfRenderer);

            // Collect results:
            result.append(baseApi.getUTF8Text());
            // Must follow getUTF8Text above, as collectBlocks requires. These lists accumulate
            // across pages and pixel boxes are relative to each page.
            paragraphs.addAll(collectBlocks(baseApi, TessBaseAPI.PageIteratorLevel.RIL_PARA, OcrResultBlock.OcrResultBlockType.PARAGRAPH));
            lines.addAll(collectBlocks(baseApi, TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE, OcrResultBlock.OcrResultBlockType.LINE));
            words.addAll(collectBlocks(baseApi, TessBaseAPI.PageIteratorLevel.RIL_WORD, OcrResultBlock.OcrResultBlockType.WORD));

            // Frees the native Pix copy; the Java bitmap is not touched here.
            preprocessedPix.recycle();
        }

        /**
         * Collects result blocks (paragraphs, lines, words) from the OCR results.
         * <p>
         * Precondition: this method must be called after calling baseApi.getUTF8Text().
         *
         * @param baseApi           the API that executed recognition
         * @param pageIteratorLevel the level of blocks to be collected
         * @param blockType         the type assigned to the collected blocks
         * @return the list of result blocks
         */
        private List<OcrResultBlock> collectBlocks(
                TessBaseAPI baseApi,
                int pageIteratorLevel,
                OcrResultBlock.OcrResultBlockType blockType
        ) {

            final List<OcrResultBlock> items = new ArrayList<>();
            // Its size scales boxes to relative coordinates; if null, relative rectangles stay
            // empty.
            final Pix thresholdedImage = baseApi.getThresholdedImage();

            final ResultIterator iterator = baseApi.getResultIterator();    // OCR results should have been generated here.
            iterator.begin();

            // A page without recognized text has no block, and the iterator then gives null text.
            if (iterator.getUTF8Text(pageIteratorLevel) != null) {
                items.add(createBlock(iterator, pageIteratorLevel, thresholdedImage, blockType));
            }

            while (iterator.next(pageIteratorLevel)) {
                items.add(createBlock(iterator, pageIteratorLevel, thresholdedImage, blockType));
            }

            iterator.delete();
            if (thresholdedImage != null) {
                thresholdedImage.recycle();
            }
            return items;
        }

        private OcrResultBlock createBlock(ResultIterator iterator, int pageIteratorLevel, Pix thresholdedImage, OcrResultBlock.OcrResultBlockType blockType) {
            final String text = iterator.getUTF8Text(pageIteratorLevel);
            final int[] boundingBoxArr = iterator.getBoundingBox(pageIteratorLevel);

            Rect pixelRect = new Rect();
            RectF relativeRect = new RectF();

            // The box is left, top, right, bottom. Any other length leaves both rectangles empty.
            // Example: [100, 50, 300, 80] on a 1000x500 image gives (0.1, 0.1, 0.3, 0.16).
            if (boundingBoxArr.length == 4) {
                pixelRect = new Rect(boundingBoxArr[0], boundingBoxArr[1], boundingBoxArr[2], boundingBoxArr[3]);
                if (thresholdedImage != null) {
                    relativeRect = new RectF(
                            ((float) boundingBoxArr[0]) / thresholdedImage.getWidth(),
                            ((float) boundingBoxArr[1]) / thresholdedImage.getHeight(),
                            ((float) boundingBoxArr[2]) / thresholdedImage.getWidth(),
                            ((float) boundingBoxArr[3]) / thresholdedImage.getHeight()
                    );
                }
            }

            return new OcrResultBlock(text, relativeRect, pixelRect, iterator.confidence(pageIteratorLevel), blockType);
        }

        /**
         * Saves the given bitmap to a temporary file.
         *
         * @param page   page that contains the bitmap.
         * @param bitmap bitmap that is saved.
         * @return rotated image.
         * @throws IOException
         */
        private File saveRotatedImage(Page page, Bitmap bitmap) throws IOException {
            // If the external cache directory is null, the default temporary directory is used.
            final File resultFile = File.createTempFile(
                    "ocrpage_",
                    page.getId() + rotatedSuffix,
                    context.getExternalCacheDir());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(resultFile);
                // JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                IOUtils.closeQuietly(fos);
            }
            // Tracked so release() deletes it; the file outlives the page until then.
            tempFiles.add(resultFile);
            return resultFile;
        }

        /**
         * Returns the in-memory rotated bitmap
         *
         * @param page     page that contains the bitmap.
         * @param imgFile  original image's file.
         * @return rotated bitmap.
         */
        private Bitmap rotateBitmap(Page page, File imgFile) {
            final Bitmap rawBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            final Matrix rotationMatrix = new Matrix();
            // Rotation angle comes from the page's own rotation type.
            rotationMatrix.setRotate(page.getRotationType().getDegrees());

            return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), rotationMatrix, false);
        }

        @Override
        public String getRecognizedText() {
            return recognizedText.toString();
        }

        @Override
        public List<OcrResultBlock> getParagraphs() {
            // Returns the live list, which keeps growing while later pages are processed.
            return paragraphs;
        }

        @Override
        public List<OcrResultBlock> getLines() {
            return lines;
        }

        @Override
        public List<OcrResultBlock> getWords() {
            return words;
        }

        @Override
        public Page getCurrentPage() {
            // Returns the next page to process, not the one just recognized.
            return pageIndex < pages.length ? pages[pageIndex] : null;
        }

        @Override
        public int getCurrentPageIndex() {
            // -1 before the first page; after two successful calls it returns 1.
            return pageIndex - 1;
        }

        @Override
        public void release() {
            // Delete all temporary images created for each page:
            for (File tempFile : tempFiles) {
                // Deletion errors are ignored.
                FileUtils.deleteQuietly(tempFile);
            }
            tempFiles.clear();

            // Release Tesseract resources:
            tessApi.end();
            pdfRenderer.recycle();
        }
    }

}
