package net.syvodor.snap.intelligence;

import java.io.IOException;

import net.syvodor.snap.entity.DocumentType;
import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Classifies a document's text, written in a given language, into a DocumentType.
 */
public interface DocumentClassifier {

    @NotNull
    DocumentType classifyDocument(@NotNull Language language, @NotNull String text) throws IOException;

    void initialize(@NotNull Language language) throws IOException, IllegalStateException;

    boolean isLanguageSupported(@NotNull Language language);
}
