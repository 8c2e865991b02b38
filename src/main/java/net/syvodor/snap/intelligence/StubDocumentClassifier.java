/*
 * Document classifier that supports no language and labels every text as UNKNOWN, whatever the
 * language or text.
 */
package net.syvodor.snap.intelligence;

import java.io.IOException;

import net.syvodor.snap.entity.DocumentType;
import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

public class StubDocumentClassifier implements DocumentClassifier {

    @Override
    @NotNull
    public DocumentType classifyDocument(@NotNull Language language, @NotNull String text) throws IOException {
        return DocumentType.UNKNOWN;
    }

    /**
     * Nothing is loaded, so this returns without effect and never throws.
     */
    @Override
    public void initialize(@NotNull Language language) throws IOException, IllegalStateException {

    }

    @Override
    public boolean isLanguageSupported(@NotNull Language language) {
        return false;
    }
}
