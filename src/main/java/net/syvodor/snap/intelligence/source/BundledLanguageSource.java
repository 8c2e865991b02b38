/*
 * Lists the languages that the SDK's bundled language detector data covers. It reads the
 * classifiers stored in each language detector blob and maps each of their category codes to a
 * Language through its ISO code. Codes with no matching Language are skipped.
 */
package net.syvodor.snap.intelligence.source;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.syvodor.datamining.language.LanguageClassifier;
import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.intelligence.LanguageResolver;
import net.syvodor.snap.util.log.LoggerProvider;

/**
 * The languages of the SDK's bundled language classifiers.
 */
public class BundledLanguageSource implements LanguageResolver.LanguageSource {

    private final BlobFactory blobFactory;

    public BundledLanguageSource(Context context) {
        blobFactory = new BlobFactory(context);
    }

    @Override
    public Collection<Language> getLanguages() {
        final ArrayList<Language> languages = new ArrayList<>();
        try {
            for (Blob blob : blobFactory.languageDetectorBlobs()) {
                for (String iso : LanguageClassifier.readClassifiers(new File(blob.getLocalPath())).getCategories()) {
                    final Language language = Language.languageByIso(iso);
                    if (language != null) {
                        // There is no duplicate check, so a language found in two blobs appears
                        // twice.
                        languages.add(language);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException ends the scan. The languages found before it are still returned, and
            // the list may be empty.
            LoggerProvider.getLogger().logException(e);
        }
        return languages;
    }
}
