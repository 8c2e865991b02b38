package net.syvodor.snap.intelligence;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Null implementation of language detector.
 */
public class NullLanguageDetector implements LanguageDetector {

    /**
     * Detects nothing; this always returns an empty list.
     */
    @NotNull
    @Override
    public Collection<Language> detectLanguages(@NotNull String text) throws IOException {
        return Collections.emptyList();
    }
}
