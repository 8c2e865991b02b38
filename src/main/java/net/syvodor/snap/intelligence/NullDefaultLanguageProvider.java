package net.syvodor.snap.intelligence;

import net.syvodor.snap.entity.Language;

import org.jetbrains.annotations.NotNull;

/**
 * Null implementation of default language provider.
 */
public class NullDefaultLanguageProvider implements DefaultLanguageProvider {
    /**
     * Supplies no language; this always returns null.
     */
    @NotNull
    @Override
    public Language getDefaultLanguage() {
        return null;
    }
}
