/*
 * Checks DocumentProcessor end to end, with real page and document stores and a composer factory
 * that builds PDFs. A processor from DocumentProcessorFactory turns a draft's pages into one PDF
 * and marks the document and its pages processed through the given marker. It then runs a cleaner
 * that removes unreferenced page and document files but spares those of a pending draft. A draft
 * with a page that has no image must fail with IOException, before any marking or cleaning. A
 * processor from DocumentProcessorProvider, given the licence manager, must refuse with the
 * licence message and write no file.
 */
package net.syvodor.snap.process;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.syvodor.snap.entity.Document;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.entity.RotationType;
import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.persistence.cleanup.BaseUnreferencedSourcesProvider;
import net.syvodor.snap.persistence.cleanup.Cleaner;
import net.syvodor.snap.persistence.cleanup.CleanerFactory;
import net.syvodor.snap.process.compose.ComposerFactory;
import net.syvodor.snap.process.compose.SimpleComposerFactory;
import net.syvodor.snap.process.util.DocumentDraft;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.syvodor.snap.intelligence.OcrSessionFactoryTest.writePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DocumentProcessorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PageStoreStrategy pageStore = new PageStoreStrategy(context);
    private final DocumentStoreStrategy documentStore = new DocumentStoreStrategy(context);
    /**
     * The suppliers return the stores above and a PDF processor constructor reference; all three
     * tests compose through this one factory.
     */
    private final ComposerFactory composerFactory = SimpleComposerFactory.create(() -> documentStore, () -> pageStore, PDFProcessor::new);

    /**
     * Builds a cleaner whose processing info reports only the given draft, as both a draft and a
     * pending draft. Its sources report two unreferenced documents, "old" and "next", and the
     * first test shows which of them survives.
     */
    private Cleaner cleaner(DocumentDraft pendingDraft) {
        ProcessingInfo processingInfo = new ProcessingInfo() {
            public Collection<DocumentDraft> getDrafts() {
                return Collections.singletonList(pendingDraft);
            }

            public Collection<DocumentDraft> getPendingDrafts() {
                return Collections.singletonList(pendingDraft);
            }
        };
        BaseUnreferencedSourcesProvider sources = new BaseUnreferencedSourcesProvider(pageStore) {
            @Override
            public Collection<Pair<String, String>> getUnreferencedDocuments() {
                return Arrays.asList(Pair.create("old", "old.pdf"), Pair.create("next", "next.pdf"));
            }
        };
        return CleanerFactory.newCleaner(sources, pageStore, documentStore, processingInfo);
    }

    @Test
    public void processorComposesDraftIntoPdfMarksItAndCleansUp() throws Exception {
        Page first = writePage(pageStore, "p1", "ONE");
        Page second = writePage(pageStore, "p2", "TWO");
        // Rotation 90 turns the second page upright, making its PDF page portrait.
        second.setRotationType(RotationType.ROTATION_90);
        Page pending = writePage(pageStore, "p3", "THREE");
        DocumentDraft pendingDraft = new DocumentDraft(new Document("next", "next.pdf"), new Page[]{pending});
        // The cleaner needs both directories to exist before it can remove or keep them. mkdirs
        // returns false for a directory that already exists, so leftovers from earlier runs fail
        // this assertion.
        assertTrue(documentStore.getDocumentDir("old").mkdirs() && documentStore.getDocumentDir("next").mkdirs());
        Document document = new Document("d1", "scan.pdf");

        // Each dependency is passed as a supplier. The marker supplier gives a lambda that sets
        // processed to true on whatever it receives, and get() builds the processor.
        DocumentProcessor processor = DocumentProcessorFactory.create(() -> documentStore, context::getResources,
                BitmapLruCache::new, () -> null, () -> composerFactory, () -> monitored -> monitored.setProcessed(true),
                () -> cleaner(pendingDraft)).get();
        File pdfFile = processor.processDocument(new DocumentDraft(document, new Page[]{first, second})).getDocumentFile();

        assertEquals(documentStore.getDocumentFile("d1", "scan.pdf"), pdfFile);
        try (PDDocument pdf = Loader.loadPDF(pdfFile)) {
            assertEquals(2, pdf.getNumberOfPages());
            // 1200 x 600 pixels fit into A4 height (842 points) on their long side; the second turned upright.
            PDRectangle landscape = pdf.getPage(0).getMediaBox();
            PDRectangle portrait = pdf.getPage(1).getMediaBox();
            // 841.8 by 420.9 keeps the 2:1 ratio of 1200 by 600 pixels: 841.8 / 2 = 420.9.
            assertEquals(841.8f, landscape.getWidth(), 0.1f);
            assertEquals(420.9f, landscape.getHeight(), 0.1f);
            assertEquals(420.9f, portrait.getWidth(), 0.1f);
            assertEquals(841.8f, portrait.getHeight(), 0.1f);
        }
        // The document and both of its pages are marked; the pending page belongs to another draft
        // and stays unmarked.
        assertTrue(document.isProcessed() && first.isProcessed() && second.isProcessed());
        assertFalse(pending.isProcessed());

        // The processed draft's pages are removed from the page store and the pending draft's p3
        // is kept. Of the two unreferenced documents, only "old" is deleted, because "next"
        // belongs to the pending draft.
        assertFalse(new File(pageStore.getPagesDir(), "p1").exists());
        assertFalse(new File(pageStore.getPagesDir(), "p2").exists());
        assertTrue(new File(pageStore.getPagesDir(), "p3").exists());
        assertFalse(documentStore.getDocumentDir("old").exists());
        assertTrue(documentStore.getDocumentDir("next").exists());
    }

    @Test
    public void draftWithAnUnreadablePageFailsUnmarkedAndUncleaned() throws Exception {
        Page stored = writePage(pageStore, "p5", "FIVE");
        Document document = new Document("d3", "scan.pdf");
        // The same dependencies are passed directly instead of through suppliers.
        DocumentProcessor processor = DocumentProcessorFactory.newDocumentProcessor(documentStore, context.getResources(),
                new BitmapLruCache(), null, composerFactory, monitored -> monitored.setProcessed(true), cleaner(null));
        try {
            // No image was written for p6, so reading it fails with an IOException whose message
            // starts with "Cannot read image".
            processor.processDocument(new DocumentDraft(document, new Page[]{stored, new Page("p6")}));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Cannot read image"));
        }
        // After the failure, the document and the readable page stay unmarked and p5's files
        // remain, so neither marking nor cleaning follows a failed composition.
        assertFalse(document.isProcessed() || stored.isProcessed());
        assertTrue(new File(pageStore.getPagesDir(), "p5").exists());
    }

    @Test
    public void providedProcessorRefusesWithoutLicence() throws Exception {
        // The provider gets the licence manager along with the same dependencies; without a valid
        // licence in the test environment, processDocument throws the refusal message.
        DocumentProcessor processor = new DocumentProcessorProvider(LicenseManager.getSapManager(), documentStore,
                context.getResources(), new BitmapLruCache(), null, composerFactory, monitored -> monitored.setProcessed(true),
                cleaner(null)).get();
        Document document = new Document("d2", "scan.pdf");
        try {
            processor.processDocument(new DocumentDraft(document, new Page[]{writePage(pageStore, "p4", "FOUR")}));
            fail();
        } catch (RuntimeException e) {
            assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", e.getMessage());
        }
        assertFalse(document.isProcessed());
        // The refusal comes before any PDF is written for d2, and the document stays unmarked.
        assertFalse(documentStore.getDocumentFile("d2", "scan.pdf").exists());
    }
}
