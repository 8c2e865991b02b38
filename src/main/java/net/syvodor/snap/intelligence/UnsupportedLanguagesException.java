/*
 * Checked exception that carries a collection of languages, returned unchanged by getLanguages; it
 * sets no message or cause.
 */
package net.syvodor.snap.intelligence;

import java.util.Collection;

import net.syvodor.snap.entity.Language;

class UnsupportedLanguagesException extends Exception {

    private final Collection<Language> languages;

    public UnsupportedLanguagesException(Collection<Language> languages) {
        this.languages = languages;
    }

    public Collection<Language> getLanguages() {
        return languages;
    }
}
