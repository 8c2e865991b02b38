/*
 * Checks language detection and default-language resolution. A classifier detector built over blob
 * data returns a one-element list for an English sentence and for a German sentence, while the
 * null detector returns an empty list. The resolver maps the default locale to a Language and
 * falls back to English when no match exists; the null provider answers English.
 */
package net.syvodor.snap.intelligence;

import java.util.Collections;
import java.util.Locale;

import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.entity.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanguageDetectionTest {

    @Test
    public void detectsEnglishAndGermanFromShippedData() throws Exception {
        // The blob factory reaches the classifier data through the Robolectric application
        // context.
        LanguageDetector detector = new ClassifierLanguageDetector(new BlobFactory(RuntimeEnvironment.getApplication()));
        assertEquals(Collections.singletonList(Language.ENG),
                detector.detectLanguages("Please find attached the invoice for the goods you ordered last week."));
        assertEquals(Collections.singletonList(Language.DEU),
                detector.detectLanguages("Anbei finden Sie die Rechnung für die Waren, die Sie letzte Woche bestellt haben."));
        assertEquals(Collections.emptyList(), new NullLanguageDetector().detectLanguages("Hello"));
    }

    @Test
    public void defaultLanguageFollowsLocaleElseEnglish() {
        LanguageResolver resolver = new LanguageResolver(RuntimeEnvironment.getApplication());
        // The default locale is shared by the whole JVM, so it is saved here and restored in
        // finally, even when an assertion fails, to keep later tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals(Language.DEU, resolver.getDefaultLanguage());
            // "jpn" is no Language; "xx" has no three-letter code at all.
            Locale.setDefault(Locale.JAPAN);
            assertEquals(Language.ENG, resolver.getDefaultLanguage());
            Locale.setDefault(new Locale("xx"));
            assertEquals(Language.ENG, resolver.getDefaultLanguage());
            assertEquals(Language.ENG, new NullDefaultLanguageProvider().getDefaultLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
