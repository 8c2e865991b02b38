package net.syvodor.snap.intelligence;

import java.io.IOException;
import java.util.Collection;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Detecting languages in a text.
 *
 * <p>
 * This interface outlines the general behavior of all language detectors.
 */
public interface LanguageDetector {
    /**
     * Detects languages in the given text and returns an immutable language list.
     * The most probable language is the head of the returned list.
     * @param text the text to classify
     * @return an immutable language list or an empty list, if none of the languages could be detected
     * @throws IOException if any error occurs
     */
    @NotNull
    Collection<Language> detectLanguages(@NotNull String text) throws IOException;
}
