package net.syvodor.snap.intelligence;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Null implementation of default language provider.
 */
public class NullDefaultLanguageProvider implements DefaultLanguageProvider {
    /**
     * Supplies ENG, the language LanguageResolver falls back to.
     */
    @NotNull
    @Override
    public Language getDefaultLanguage() {
        return Language.ENG;
    }
}
