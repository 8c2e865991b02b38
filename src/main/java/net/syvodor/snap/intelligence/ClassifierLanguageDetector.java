/*
 * Detects the language of a text by loading a classifier model from the first blob the BlobFactory
 * supplies and mapping the classifier's ISO code to a Language. The loaded model sits in a static
 * soft reference shared by every instance, so later calls reuse it until the garbage collector
 * clears it. The result holds at most one language.
 */
package net.syvodor.snap.intelligence;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import net.syvodor.datamining.language.LanguageClassifier;
import net.syvodor.datamining.language.LanguageLearningResult;
import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Uses a language classifier to detect languages in a text.
 */
public class ClassifierLanguageDetector implements LanguageDetector {

    /**
     * Static, so one model serves every detector; the soft reference lets memory pressure reclaim
     * it, after which loadClassifiers reads the file again.
     */
    private static SoftReference<LanguageLearningResult> cachedClassifiers = new SoftReference<>(null);

    private final BlobFactory blobFactory;

    @Inject
    public ClassifierLanguageDetector(BlobFactory blobFactory) {
        this.blobFactory = blobFactory;
    }

    @NotNull
    @Override
    public Collection<Language> detectLanguages(@NotNull String text) throws IOException {
        Collection<Blob> binaryBlobs = blobFactory.languageDetectorBlobs();

        // Without a blob there is no model to load, so nothing can be detected.
        if (binaryBlobs.isEmpty()) {
            return Collections.emptyList();
        }

        // Only the first blob is used; any further blobs are ignored.
        String languageIso = LanguageClassifier.classify(loadClassifiers(binaryBlobs.iterator().next()), text);
        Language language = Language.languageByIso(languageIso);
        // languageByIso gives null for a code with no matching Language, and that case yields an
        // empty list.
        if (language != null) {
            return Collections.singletonList(language);
        } else {
            return Collections.emptyList();
        }

    }

    private LanguageLearningResult loadClassifiers(Blob languageClassifierBinary) throws IOException {
        // get() returns null both before the first load and after the collector has cleared the
        // reference.
        LanguageLearningResult languageLearningResult = cachedClassifiers.get();

        if (languageLearningResult != null) {
            return languageLearningResult;
        }

        languageLearningResult = LanguageClassifier.readClassifiers(new File(languageClassifierBinary.getLocalPath()));
        // A new reference wraps the freshly read model so the next call can return it directly.
        cachedClassifiers = new SoftReference<>(languageLearningResult);

        return languageLearningResult;
    }
}
