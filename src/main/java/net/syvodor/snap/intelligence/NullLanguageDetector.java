package net.syvodor.snap.intelligence;

import java.io.IOException;
import java.util.Collection;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Null implementation of language detector.
 */
public class NullLanguageDetector implements LanguageDetector {

    /**
     * Detects nothing; this always returns null instead of a collection.
     */
    @NotNull
    @Override
    public Collection<Language> detectLanguages(@NotNull String text) throws IOException {
        return null;
    }
}
