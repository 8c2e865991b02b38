package net.syvodor.snap.intelligence;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * General provider for detection language.
 */
public interface DefaultLanguageProvider {
    /**
     * Return best language.
     */
    @NotNull
    Language getDefaultLanguage();
}
