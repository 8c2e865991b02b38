package net.syvodor.datamining.util;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class provides various functionalities related to Unicode
 * additions and data associated.
 *
 * <p>This class implements a list of Unicode Script ranges based on
 * Scripts.txt, including an association of Unicode Scripts to major
 * languages based on ISO 15924 (see class Iso15924).</p>
 *
 */
public final class UnicodeScript {

    /**
     * Each constant is null if its code is missing from iso15924.csv. getNGramLength compares
     * against them by identity.
     */
    public static final Iso15924
	unknown		= Iso15924.codeToIso15924.get("Zzzz"),
	common		= Iso15924.codeToIso15924.get("Zyyy"),
	inherit		= Iso15924.codeToIso15924.get("Zinh"),
	hans		=  Iso15924.codeToIso15924.get("Hans"),
	hant		=  Iso15924.codeToIso15924.get("Hant"),
	hani		=  Iso15924.codeToIso15924.get("Hani"),
	hira		=  Iso15924.codeToIso15924.get("Hira"),
	kana		=  Iso15924.codeToIso15924.get("Kana"),
	hang		=  Iso15924.codeToIso15924.get("Hang"),
	latn		=  Iso15924.codeToIso15924.get("Latn"),
	cyrl		=  Iso15924.codeToIso15924.get("Cyrl"),
	arab		=  Iso15924.codeToIso15924.get("Arab"),
	deva		=  Iso15924.codeToIso15924.get("Deva");

    /**
     * A private-use code; getNGramLength returns 3 for it as for the Han, Hiragana, Katakana and
     * Hangul scripts.
     */
    private static final Iso15924 cjk = Iso15924.codeToIso15924.get("Qaaa");

    /**
     * startIdxs, endIdxs and scripts are parallel arrays. Index i holds one merged range and its
     * script, in the key order of the TreeMap they were built from.
     */
    private static final int[] startIdxs;

    private static final int[] endIdxs;

    private static final Iso15924[] scripts;

    public static final ImmutableSortedSet<Iso15924> unicodeScripts;

    public static final ImmutableMultimap<Iso15924, String> scriptToLang;

    public static final ImmutableMap<String, Iso15924> langToScript;

    static {
	// This TreeMap has no comparator, so Pair must be Comparable.
	final TreeMap<Pair<Integer, Integer>, Iso15924> readUnicodeScripts = new TreeMap<Pair<Integer, Integer>, Iso15924>();
	final Reader readerScripts = new BufferedReader(new InputStreamReader(UnicodeScript.class.getClassLoader().getResourceAsStream("Scripts.txt"), Charsets.UTF_8));
	try {
	    final Splitter splitterPerSemicolon = Splitter.on(';');
	    final Iterator<String> lines = CharStreams.readLines(readerScripts).iterator();

	    // Scripts.txt may contain several sequences of code points having the same
	    // script.
	    // Adjacent ranges of the same script are merged; the Pair stores the start
	    // and end code point of each merged range.
	    // NOTE: we do not check sequences for missing gaps between entries in the
	    // file.
	    int rangeStart = -1, rangeEnd = -1, lineNumber = 0;
	    String currentScriptCode = "";
	    while (lines.hasNext()) {
			String scriptsLine = lines.next();
			++lineNumber;

			// strip comments
			final int hashPos = scriptsLine.indexOf('#');
			if (hashPos != -1) {
				scriptsLine = scriptsLine.substring(0, hashPos);
			}
			scriptsLine = scriptsLine.trim();
			if ("".equals(scriptsLine)) {
				continue;
			}

			final Iterator<String> tokens = splitterPerSemicolon.split(scriptsLine).iterator();
			final int[] range = parseRange(tokens.next());
			final String scriptCode = tokens.next().trim();
			// Single code points come back with both ends equal, so only reversed or negative
			// ranges fail here.
			if (range[0] < 0 || range[1] < 0 || range[1] < range[0]) {
			    throw new RuntimeException(String.format("Invalid range [%x,%x] in line %d", range[0], range[1], lineNumber));
			}

			// A new range starts when a line does not directly continue the previous one or names
			// another script. For example, 0030..0039 and 003A..0040 of the same script merge into
			// 0030..0040. The first data line always starts a range because currentScriptCode is
			// still empty, and rangeEnd of -1 keeps the placeholder from being stored.
			if (rangeEnd + 1 != range[0] || !currentScriptCode.equals(scriptCode)) {
				// here's the end of the currently processed range
				if (rangeEnd != -1) {
					readUnicodeScripts.put(Pair.of(rangeStart, rangeEnd), getIso(currentScriptCode, lineNumber));
				}
				rangeStart = range[0];
			}
			rangeEnd = range[1];
			currentScriptCode = scriptCode;
	    }
		// store the last range
		readUnicodeScripts.put(Pair.of(rangeStart, rangeEnd), getIso(currentScriptCode, lineNumber));
	} catch (final Exception exception) {
	    throw new RuntimeException("Cannot initialize Unicode Script data.", exception);
	}
	finally {
	    try {
		readerScripts.close();
	    }
	    catch (final IOException exception) {
		System.err.println("Warning: error closing resource stream for Unicode data.");
		exception.printStackTrace();
	    }
	}

	// initialize range arrays
	startIdxs = new int[readUnicodeScripts.size()];
	endIdxs = new int[readUnicodeScripts.size()];
	scripts = new Iso15924[readUnicodeScripts.size()];

	// The set is built with compareTo, so scripts are ordered by numeric code and each appears
	// once, however many ranges it has.
	final ImmutableSortedSet.Builder<Iso15924> unicodeScriptsBuilder = ImmutableSortedSet.naturalOrder();
	int idx = 0;
	for (Map.Entry<Pair<Integer, Integer>, Iso15924> range : readUnicodeScripts.entrySet()) {
		startIdxs[idx] = range.getKey().fst;
		endIdxs[idx] = range.getKey().snd;
		scripts[idx] = range.getValue();
		unicodeScriptsBuilder.add(range.getValue());
		++idx;
	}
	unicodeScripts = unicodeScriptsBuilder.build();

	// Contains pairs from ISO 639 (2-letter language code) to Unicode Script.
	// This can be used on generalized Unicode-based input to categorize
	// the input with respect to the most frequent script used by the corresponding
	// major language.

	// initialize scriptToLang and langToScript from file on the class path
	final Reader readerLangToScripts = new BufferedReader(new InputStreamReader(UnicodeScript.class.getClassLoader().getResourceAsStream("langToScript.csv"), Charsets.UTF_8));

	try {
	    final Splitter splitterPerSemicolon = Splitter.on(';');
	    final Iterator<String> lines = CharStreams.readLines(readerLangToScripts).iterator();
        final ImmutableMultimap.Builder<Iso15924, String> scriptToLangMultiMap = ImmutableMultimap.builder();
        final ImmutableMap.Builder<String, Iso15924> langToScriptMap = ImmutableMap.builder();
	    while (lines.hasNext()) {
		final String trimmedLine = lines.next().trim();
		if ("".equals(trimmedLine))
		    continue;

		final Iterator<String> tokens = splitterPerSemicolon.split(trimmedLine).iterator();
		final String lang = tokens.next().trim();
		final String scriptCode = tokens.next().trim();

		// An unknown script code gives null, which the Guava builders reject with
		// NullPointerException. A language listed twice makes langToScriptMap.build() throw.
		// Either stops class initialization.
		final Iso15924 script = Iso15924.codeToIso15924.get(scriptCode);
        scriptToLangMultiMap.put(script, lang);
        langToScriptMap.put(lang, script);
	    }
	    scriptToLang = scriptToLangMultiMap.build();
	    langToScript = langToScriptMap.build();
	} catch (final Exception exception) {
	    throw new RuntimeException("Cannot initialize lang<->script data.", exception);
	}
	finally {
	    try {
		readerLangToScripts.close();
	    }
	    catch (final IOException exception) {
		System.err.println("Warning: error closing resource stream for script->lang data.");
		exception.printStackTrace();
	    }
	}
    }
    private UnicodeScript() {}

    /**
     * Throws for codes not in iso15924.csv, so an unknown script in Scripts.txt stops class
     * initialization.
     */
    private static Iso15924 getIso(String scriptCode, int lineNumber) {
		final Iso15924 script = Iso15924.codeToIso15924.get(scriptCode);
		if (script == null) {
		    throw new RuntimeException("Could not read unicode script data: " + scriptCode + " in line " + (lineNumber - 1));
		}
		return script;
    }

    /**
     * Parses hex, ends inclusive: "0041..005A" gives {0x41, 0x5A} and "00AA" gives {0xAA, 0xAA}.
     * Malformed hex throws NumberFormatException.
     */
    private static int[] parseRange(String range) {
		final String trimmedRange = range.trim();
		final int dotsPos = trimmedRange.indexOf("..");
		final int min = dotsPos == -1 ? Integer.parseInt(trimmedRange, 16) : Integer.parseInt(trimmedRange.substring(0, dotsPos), 16);
		return new int[] {min, (dotsPos == -1 ? min : Integer.parseInt(trimmedRange.substring(dotsPos + 2), 16))};
    }

    /**
     * Returns the length of NGram sequences to use for a script,
     * according to the following schema:<br/>
     * <table>
     * <tr><th>Script</th><th>NGramLen</th></tr>
     * <tr><td>latin script</td><td>6</td></tr>
     * <tr><td>cyrillic script</td><td>5</td></tr>
     * <tr><td>arabic script</td><td>4</td></tr>
     * <tr><td>devanagari script</td><td>4</td></tr>
     * <tr><td><i>traditional/simplified Chinese, Korean, Japanese</i></td><td>3</td></tr>
     * <tr><td>all other scripts</td><td>2</td></tr>
     * </table>
     *
     * @param script the script of the input.
     * @return the length of NGram sequences to use with the given script.
     */
    public static int getNGramLength(final Iso15924 script) {

        // Compares by identity against the constants above; null or any other script gets 2.
        if (script == latn)
            return 6;
		else if (script == cyrl)
		    return 5;
		else if (script == arab)
		    return 4;
		else if (script == deva)
		    return 4;
		else if (script == cjk || script == hans || script == hant || script == hani
			|| script == hira || script == kana || script == hang)
		    return 3;
		else
		    return 2;
    }

}
