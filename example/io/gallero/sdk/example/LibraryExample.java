/*
 * Calls single features of the library directly, one test each, and prints what comes back instead
 * of asserting. The features are page storage and cropping, contour detection and page processing,
 * OCR of a written page, language detection, MRZ and pay form recognition from rendered bitmaps,
 * and PDF composition with cleanup. One test records which licence-gated screens, frame handlers
 * and the SDK's document processor refuse work. It uses printRefusal to turn a thrown exception
 * into the message of its innermost cause. Every test shares the Robolectric application held in
 * app.
 */
package io.gallero.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Looper;

import io.gallero.mrzscanner.model.MRZRecognitionResult;
import io.gallero.payformscanner.model.RecognizedField;
import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.persistence.DefaultPageStorage;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui.view.edit.CroppingActivity;
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.camera.ContourDetectorFrameHandler;
import net.syvodor.snap.camera.JpegCameraShadow;
import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.intelligence.ClassifierLanguageDetector;
import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.intelligence.OcrSessionFactory;
import net.syvodor.snap.lib.detector.ContourDetector;
import net.syvodor.snap.mrzscanner.MRZRecognizerScanner;
import net.syvodor.snap.mrzscanner.MRZScannerTest;
import net.syvodor.snap.payformscanner.BlobPayFormScanner;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.BaseUnreferencedSourcesProvider;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.persistence.cleanup.CleanerFactory;
import net.syvodor.snap.process.DocumentProcessorFactory;
import net.syvodor.snap.process.DocumentProcessorProvider;
import net.syvodor.snap.process.PDFProcessor;
import net.syvodor.snap.process.ProcessingInfo;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.compose.SimpleComposerFactory;
import net.syvodor.snap.process.util.DocumentDraft;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static io.gallero.sdk.persistence.TestPictures.document;
import static io.gallero.sdk.persistence.TestPictures.jpeg;
import static io.gallero.sdk.persistence.TestPictures.read;
import static net.syvodor.snap.intelligence.OcrSessionFactoryTest.writePage;
import static org.robolectric.Shadows.shadowOf;

/** One feature of the library each, as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class LibraryExample {
    /**
     * The Robolectric application of the running test; the storage, blob, detector and activity
     * objects below take it as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageStorage() throws Exception {
        // The same DefaultPageStorage goes in twice, once inside the processor that writes the
        // images and once for listing and removing, so both work on one pages directory.
        DefaultPageStorage pages = new DefaultPageStorage(app);
        PageFileStorage storage = new PageFileStorage(new PageStorageProcessor(pages), pages);
        String id = storage.add(jpeg(document()));
        System.out.println("storage: added " + id + ", stored " + storage.getStoredPages());
        Bitmap cropped = read(storage.getImageURI(id, PageFileStorage.PageFileType.DOCUMENT).getPath());
        // The 400 x 300 in the message is fixed text; the printed size is read back from the
        // stored document image, so it differs from it when a contour was cropped.
        System.out.println("storage: document image cropped from 400 x 300 to " + cropped.getWidth() + " x " + cropped.getHeight());
        System.out.println("storage: removed " + storage.remove(id) + ", stored " + storage.getStoredPages());
    }

    @Test
    public void pageProcessingAndContourDetection() throws Exception {
        // getPolygon is read after detect has run on the same bitmap, so it reports the polygon
        // that call found.
        ContourDetector detector = new ContourDetector();
        System.out.println("contour: " + detector.detect(document()) + " " + detector.getPolygon());
        PageStoreStrategy store = new PageStoreStrategy(app);
        // PageFactory and PageProcessor get the same PageStoreStrategy, so the page created and
        // the files written share one store.
        Page page = new PageProcessor(new PageFactory(store), store, app.getResources(),
                app.getSharedPreferences("pages", Context.MODE_PRIVATE), new BitmapLruCache()).createPage(jpeg(document()), 90);
        System.out.println("processed page " + page.getId() + " " + page.getRotationType() + " polygon " + page.getPolygon());
    }

    @Test
    public void ocr() throws Exception {
        PageStoreStrategy pages = new PageStoreStrategy(app);
        OcrSessionFactory.OcrSession session = new OcrSessionFactory(app, new DocumentStoreStrategy(app), pages,
                new BlobStoreStrategy()).createSession(new Document("d1", "scan.pdf"),
                new Page[]{writePage(pages, "p1", "HELLO WORLD")}, Collections.singletonList(Language.ENG));
        // The empty loop keeps recognising until processNextPage returns false; only then are the
        // text and words read.
        while (session.processNextPage()) { }
        System.out.println("OCR text: " + session.getRecognizedText().trim());
        session.getWords().forEach(w -> System.out.println("OCR word " + w.getText() + " " + w.getPixelRect()));
        // release ends the session only after its text and word boxes have been printed.
        session.release();
    }

    @Test
    public void languageDetection() throws Exception {
        ClassifierLanguageDetector detector = new ClassifierLanguageDetector(new BlobFactory(app));
        // The same detector is asked twice, once per sentence, and each list it returns is printed
        // as is.
        System.out.println("English text: " + detector.detectLanguages("Please find attached the invoice for the goods you ordered."));
        System.out.println("German text: " + detector.detectLanguages("Anbei finden Sie die Rechnung für die bestellten Waren."));
    }

    @Test
    public void mrzRecognition() {
        // The two zone lines are rendered into one bitmap and handed to the recognizer; every
        // printed field comes from the single MRZRecognitionResult it returns.
        MRZRecognitionResult r = new MRZRecognizerScanner(new BlobManager(app)).recognizeMRZBitmap(MRZScannerTest.render(
                "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10"), 0);
        System.out.println("MRZ: " + r.documentType + " " + r.documentNumber + " " + r.lastName + ", " + r.firstName + " "
                + r.nationality + " born " + r.dateOfBirth + " expires " + r.dateOfExpiry + " check digits " + r.checkDigitsValid);
    }

    @Test
    public void payFormScanning() {
        String[] fields = {"Erika Mustermann", "DE89 3704 0044 0532 0130 00", "250,00"};
        // The height grows by 170 per field plus 100 spare: for three fields 100 + 3 * 170 = 610
        // pixels.
        Bitmap form = Bitmap.createBitmap(1200, 100 + 170 * fields.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(form);
        canvas.drawColor(Color.WHITE);
        Paint box = new Paint();
        box.setStyle(Paint.Style.STROKE);
        box.setStrokeWidth(4);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextSize(48);
        for (int i = 0; i < fields.length; i++) {
            // Box i spans y from 60 + 170i to 180 + 170i, 120 pixels high, with the text baseline
            // at 140 + 170i inside it; for i = 2 that is 400 to 520 with baseline 480, within the
            // 610 pixel height.
            canvas.drawRect(100, 60 + 170 * i, 1100, 180 + 170 * i, box);
            canvas.drawText(fields[i], 130, 140 + 170 * i, text);
        }
        // The drawn form is turned into a byte frame by MRZScannerTest.nv21, and the bitmap's
        // width and height are passed with it in both scanner calls.
        byte[] frame = MRZScannerTest.nv21(form);
        BlobPayFormScanner scanner = new BlobPayFormScanner(new BlobManager(app));
        // preVerifyForm reports the form it found and its field count before recognizeForm reads
        // the fields from the same frame.
        System.out.println("pay form: fields found: " + scanner.preVerifyForm(frame, form.getWidth(), form.getHeight()).form.fieldCount);
        for (RecognizedField field : scanner.recognizeForm(frame, form.getWidth(), form.getHeight(), 0)) {
            System.out.println("pay form: " + field.type + " " + field.value);
        }
    }

    @Test
    public void licenceGatedScreensAndFrameHandlers() {
        // Shows the licence state before the gated screens and handlers below are tried.
        System.out.println("isLicenseActive(): " + LicenseManager.getInstance().isLicenseActive());
        // Same start-up as for the scanner screen: the SDK is started, camera permission granted,
        // and IO work run on the calling thread.
        new GalleroSDKInitializer().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        for (Class<? extends Activity> screen : new Class[]{BarcodeScannerActivity.class, MRZScannerActivity.class}) {
            // Each screen gets an empty map under the "configuration" extra; after setup and
            // idling, the camera it opened is the one the shadow recorded last.
            Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("configuration", new HashMap<>())).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The preview frame is made at the preview size the screen set on its camera, so its
            // handler receives a frame of the size it expects.
            Camera.Size size = JpegCameraShadow.lastOpened().parameters().getPreviewSize();
            printRefusal(screen.getSimpleName(), () -> JpegCameraShadow.lastOpened()
                    .invokePreviewCallback(JpegCameraShadow.previewFrame(size.width, size.height)));
        }
        // Restores the default IO scheduler once both camera screens have been tried.
        RxJavaPlugins.reset();
        printRefusal("ContourDetectorFrameHandler", () -> new ContourDetectorFrameHandler(app)
                .handleFrame(JpegCameraShadow.previewFrame(640, 480), 640, 480, 0, null));
        // The cropping screen gets a page made from a blank 200 x 150 bitmap under "page" in its
        // configuration map; any exception from creating the page or setting up the screen is
        // reported.
        printRefusal("CroppingActivity", () -> {
            Bitmap image = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            HashMap<String, Object> configuration = new HashMap<>();
            configuration.put("page", new PageStorageProcessor(new DefaultPageStorage(app))
                    .createPage(image, PageStorageProcessor.Configuration.DEFAULT()));
            Robolectric.buildActivity(CroppingActivity.class, new Intent(app, CroppingActivity.class)
                    .putExtra(CroppingActivity.CONFIGURATION_EXTRA, configuration)).setup();
        });
    }

    @Test
    public void documentProcessing() throws Exception {
        PageStoreStrategy pages = new PageStoreStrategy(app);
        DocumentStoreStrategy documents = new DocumentStoreStrategy(app);
        // Reports no drafts and no pending drafts; the cleaner below is built with it.
        ProcessingInfo noDrafts = new ProcessingInfo() {
            public Collection<DocumentDraft> getDrafts() { return Collections.emptyList(); }
            public Collection<DocumentDraft> getPendingDrafts() { return Collections.emptyList(); }
        };
        ComposerFactory composer = SimpleComposerFactory.create(() -> documents, () -> pages, PDFProcessor::new);
        // The cleaner works over the same page and document stores the composer uses, so the final
        // listing of the pages directory shows what it left.
        Cleaner cleaner = CleanerFactory.newCleaner(new BaseUnreferencedSourcesProvider(pages), pages, documents, noDrafts);
        DocumentDraft draft = new DocumentDraft(new Document("d2", "scan.pdf"),
                new Page[]{writePage(pages, "p2", "ONE"), writePage(pages, "p3", "TWO")});
        // The lambda sets processed on whatever it is handed; the print below shows whether the
        // draft's document ended up processed.
        File pdf = DocumentProcessorFactory.newDocumentProcessor(documents, app.getResources(), new BitmapLruCache(),
                null, composer, monitored -> monitored.setProcessed(true), cleaner).processDocument(draft).getDocumentFile();
        // try-with-resources closes the loaded PDF once its page count has been read.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            System.out.println("PDF " + pdf.getName() + ": " + document.getNumberOfPages() + " pages, " + pdf.length()
                    + " bytes; draft processed " + draft.getDocument().isProcessed()
                    + "; page files after cleanup " + Arrays.toString(pages.getPagesDir().list()));
        }
        // The processor the SDK hands out is licence-gated.
        DocumentDraft next = new DocumentDraft(new Document("d3", "scan.pdf"), new Page[]{writePage(pages, "p4", "THREE")});
        // Built from the same stores, composer and cleaner as the run above, but through the
        // provider with the SapManager from LicenseManager, so the provider's licence check is the
        // only difference.
        printRefusal("DocumentProcessorProvider", () -> new DocumentProcessorProvider(LicenseManager.getSapManager(),
                documents, app.getResources(), new BitmapLruCache(), null, composer, monitored -> monitored.setProcessed(true),
                cleaner).get().processDocument(next));
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so the lambdas passed to printRefusal
     * can call methods that declare them.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Runs call and prints "no refusal" if it returns. Otherwise it follows getCause to the
     * innermost throwable and prints its message, so a wrapped error shows its root text. Only
     * Exception is caught; an Error thrown by call propagates.
     */
    private static void printRefusal(String what, Call call) {
        try {
            call.run();
            System.out.println(what + ": no refusal");
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            System.out.println(what + ": " + cause.getMessage());
        }
    }
}
