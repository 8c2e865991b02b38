/*
 * Resolves a default language from the default locale's three-letter ISO language code and falls
 * back to ENG when the lookup throws or matches no Language. It also holds an ordered list of
 * LanguageSource objects: the Context constructor installs a bundled source followed by a
 * locale-based source, while the array constructor takes the caller's sources in their given
 * order.
 */
package net.syvodor.snap.intelligence;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.inject.Inject;

import net.syvodor.snap.entity.Language;
import net.syvodor.snap.intelligence.source.BundledLanguageSource;
import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;

import org.jetbrains.annotations.NotNull;

public class LanguageResolver implements DefaultLanguageProvider {

    private final Logger logger;

    private final ArrayList<LanguageSource> sources;

    @Inject
    public LanguageResolver(Context context) {
        logger = LoggerProvider.getLogger();
        sources = new ArrayList<>();
        sources.add(new BundledLanguageSource(context));
        sources.add(new LocaleLanguageSource());
    }

    /**
     * Creates a resolver with the given language sources.
     *
     * @param languageSources
     */
    public LanguageResolver(LanguageSource[] languageSources) {
        logger = LoggerProvider.getLogger();
        sources = new ArrayList<>();
        sources.addAll(Arrays.asList(languageSources));
    }

    @NotNull
    @Override
    public Language getDefaultLanguage() {
        Language language = null;
        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code; the exception is logged and language stays null.
            language = Language.languageByIso(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            logger.logException(e);
        }

        // For example, a locale whose code matches no Language leaves language null, so ENG is
        // returned.
        return language == null ? Language.ENG : language;
    }

    /**
     * Inner class, so it uses the enclosing resolver's getDefaultLanguage and logger. The HashSet
     * drops duplicates, so under an English locale the result holds only ENG.
     */
    private class LocaleLanguageSource implements LanguageSource {

        @Override
        public Collection<Language> getLanguages() {
            final HashSet<Language> languages = new HashSet<>();
            languages.add(Language.ENG);
            languages.add(getDefaultLanguage());
            try {
                Language language = Language.languageByIso(Locale.getDefault().getISO3Language());
                if(language != null) {
                    languages.add(language);
                }
            } catch (MissingResourceException e) {
                logger.logException(e);
            }

            return languages;
        }
    }

    /**
     * A source reports the set of languages it can offer.
     */
    public static interface LanguageSource {
        public Collection<Language> getLanguages();
    }
}
