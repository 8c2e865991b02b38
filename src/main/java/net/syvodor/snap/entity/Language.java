package net.syvodor.snap.entity;

import java.util.Collection;

/**
 * Languages the SDK's OCR data holds. For these the ISO 639-2 code and the Tesseract code are the same.
 */
public enum Language {
    ENG("eng"),
    DEU("deu");

    private final String iso;

    Language(String iso) {
        this.iso = iso;
    }

    /**
     * @return the language with the given ISO 639-2 code, or null if there is none
     */
    public static Language languageByIso(String iso) {
        for (Language language : values()) {
            if (language.iso.equalsIgnoreCase(iso)) {
                return language;
            }
        }
        return null;
    }

    /**
     * @return the Tesseract codes of the given languages, in their order
     */
    public static String[] languageCodes(Collection<Language> languages) {
        String[] codes = new String[languages.size()];
        int i = 0;
        for (Language language : languages) {
            codes[i++] = language.iso;
        }
        return codes;
    }
}
