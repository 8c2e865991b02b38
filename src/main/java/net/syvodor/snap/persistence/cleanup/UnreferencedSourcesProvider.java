package net.syvodor.snap.persistence.cleanup;

import android.util.Pair;

import java.util.Collection;

/**
 * Names the stored sources that nothing refers to any more.
 */
public interface UnreferencedSourcesProvider {

    /**
     * @return pairs of document ID and document name
     */
    Collection<Pair<String, String>> getUnreferencedDocuments();

    /**
     * @return page IDs
     */
    Collection<String> getUnreferencedPages();
}
