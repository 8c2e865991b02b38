/*
 * Removes stored sources that nothing refers to, sparing those of pending drafts. It first
 * collects the page and document IDs of every pending draft from ProcessingInfo. It then asks the
 * provider for unreferenced pages and documents and deletes each one's directory unless its ID is
 * in those sets. Deletion is quiet, so a missing or undeletable directory is passed over. An
 * IOException from looking up a store directory stops the cleanup part way, with earlier deletions
 * kept.
 */
package net.syvodor.snap.persistence.cleanup;

import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import net.syvodor.snap.entity.Page;
import net.syvodor.snap.persistence.DocumentStoreStrategy;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.process.ProcessingInfo;
import net.syvodor.snap.process.util.DocumentDraft;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the directories of unreferenced pages and documents, except those of drafts still
 * pending processing.
 */
public class Cleaner {

    private final UnreferencedSourcesProvider unreferencedSourcesProvider;
    private final PageStoreStrategy pageStoreStrategy;
    private final DocumentStoreStrategy documentStoreStrategy;
    private final ProcessingInfo processingInfo;

    @Inject
    public Cleaner(UnreferencedSourcesProvider unreferencedSourcesProvider,
                   PageStoreStrategy pageStoreStrategy,
                   DocumentStoreStrategy documentStoreStrategy,
                   ProcessingInfo processingInfo) {
        this.unreferencedSourcesProvider = unreferencedSourcesProvider;
        this.pageStoreStrategy = pageStoreStrategy;
        this.documentStoreStrategy = documentStoreStrategy;
        this.processingInfo = processingInfo;
    }

    public void cleanUp() throws IOException {
        final Set<String> pendingPageIds = new HashSet<>();
        final Set<String> pendingDocumentIds = new HashSet<>();
        for (DocumentDraft draft : processingInfo.getPendingDrafts()) {
            pendingDocumentIds.add(draft.getDocument().getId());
            for (Page page : draft.getPages()) {
                pendingPageIds.add(page.getId());
            }
        }

        for (String pageId : unreferencedSourcesProvider.getUnreferencedPages()) {
            if (!pendingPageIds.contains(pageId)) {
                // getPagesDir creates the pages directory if it is missing, so this lookup can
                // fail with an IOException even when there is nothing to delete.
                FileUtils.deleteQuietly(new File(pageStoreStrategy.getPagesDir(), pageId));
            }
        }
        for (Pair<String, String> document : unreferencedSourcesProvider.getUnreferencedDocuments()) {
            if (!pendingDocumentIds.contains(document.first)) {
                // Only the document ID is used: the pair's name is ignored and the whole document
                // directory is deleted.
                FileUtils.deleteQuietly(documentStoreStrategy.getDocumentDir(document.first));
            }
        }
    }
}
