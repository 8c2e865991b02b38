/*
 * Offers cleanup candidates for documents and pages. It never reports any unreferenced documents,
 * and it offers every entry name found in the page store directory as an unreferenced page. Any
 * failure during listing ends in an empty collection, so callers never receive null.
 */
package net.syvodor.snap.persistence.cleanup;

import android.util.Pair;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

public class BaseUnreferencedSourcesProvider implements UnreferencedSourcesProvider {
    private final Logger logger = LoggerProvider.getLogger();

    private final PageStoreStrategy pageStoreStrategy;

    @Inject
    public BaseUnreferencedSourcesProvider(PageStoreStrategy pageStoreStrategy) {
        this.pageStoreStrategy = pageStoreStrategy;
    }

    @Override
    public Collection<Pair<String, String>> getUnreferencedDocuments() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getUnreferencedPages() {
        try {
            // The names are plain directory entry names, not full paths.
            String[] names = pageStoreStrategy.getPagesDir().list();
            // A null listing is turned into an empty list rather than passed on.
            if (names == null) {
                return Collections.emptyList();
            }
            else return Arrays.asList(names);
        } catch (IOException ex) {
            logger.logException(ex);
            return Collections.emptyList();
        } catch (Throwable ex) {
            return Collections.emptyList();
        }
    }
}
