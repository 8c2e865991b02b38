/*
 * Builds, once at class initialisation, an immutable table of ISO 15924 script codes. It reads the
 * classpath resource iso15924.csv and adds 50 private-use codes. Instances are created only here,
 * so identity equality holds, and hashCode is based on the alpha code. compareTo orders codes by
 * their numeric value.
 */
package net.syvodor.datamining.util;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class for ISO 15924 codes.
 */
public class Iso15924
  implements Comparable<Iso15924> {

    public final String alphaCode;
    public final int numericCode;
    public final String englishDescription;
    public final String frenchDescription;
    public final String alias;
	/**
	 * Maps every alpha code and every non-empty alias to the same instance, and also holds Qaaa to
	 * Qabx.
	 */
	public static final ImmutableMap<String, Iso15924> codeToIso15924;

    static {
	final HashMap<String, Iso15924> codeToIso15924WM = new HashMap<String, Iso15924>();
	final Reader readerISO15924 = new BufferedReader(new InputStreamReader(Iso15924.class.getClassLoader().getResourceAsStream("iso15924.csv"), Charsets.UTF_8));

	try {
	    final Splitter splitterPerSemicolon = Splitter.on(';');
	    for (final String line : CharStreams.readLines(readerISO15924)) {
		final String trimmedLine = line.trim();
		if ("".equals(trimmedLine))
		    continue;

		// Each line needs at least five ';'-separated fields, in the order alpha code, numeric
		// code, English, French, alias. Fewer fields or a non-numeric code fail initialisation,
		// while extra fields are ignored.
		final Iterator<String> tokens = splitterPerSemicolon.split(trimmedLine).iterator();
		final Iso15924 iso15924 = new Iso15924(
						       tokens.next().trim(),
						       Integer.parseInt(tokens.next().trim()),
						       tokens.next().trim(),
						       tokens.next().trim(),
						       tokens.next().trim());

		codeToIso15924WM.put(iso15924.alphaCode, iso15924);
		if (!"".equals(iso15924.alias))
		    codeToIso15924WM.put(iso15924.alias, iso15924);
	    }

	    // private use codes 'Qaaa'..'Qabx' with numeric codes 900..949
	    for (int i = 0; i < 50; ++i) {
		// For i = 27, 27/26 = 1 and 27%26 = 1 give "Qabb" with numeric code 927.
		final String alphaCode = "Qa" + Character.toString((char) ('a' + i / 26)) + Character.toString((char) ('a' + i % 26));
		// This runs after the CSV, so it replaces any CSV entry with the same alpha code.
		codeToIso15924WM.put(
				     alphaCode,
				     new Iso15924(alphaCode, 900 + i,
						  "reserved for private use",
						  "r\u00e9serv\u00e9 \u00e0 l\u2019usage priv\u00e9",
						  ""));
	    }
	} catch (final Exception exception) {
	    // Any parse or read error aborts class initialisation, so no partial table is ever
	    // published.
	    throw new RuntimeException("Cannot initialize ISO 15924 data.", exception);
	}
	finally {
	    try {
		readerISO15924.close();
	    }
	    catch (IOException exception) {
		System.err.println("Warning: error closing resource stream for ISO 15924 data.");
		exception.printStackTrace();
	    }
	}

	codeToIso15924 = ImmutableMap.copyOf(codeToIso15924WM);
    }

    private Iso15924(String alphaCode, int numericCode, String englishDescription, String frenchDescription, String alias) {

	this.alphaCode = alphaCode;
	this.numericCode = numericCode;
	this.englishDescription = englishDescription;
	this.frenchDescription = frenchDescription;
	this.alias = alias;
    }

    public int compareTo(Iso15924 iso15924) {
	if (iso15924 == null)
	    return Integer.MAX_VALUE;

	return this.numericCode - iso15924.numericCode;
    }

    /**
     * Consistent with the identity-based equals, because equal objects are the same instance and
     * so share an alpha code.
     */
    @Override
	public int hashCode() {
	return alphaCode.hashCode();
    }

    @Override
    public String toString() {
	// Produces "alphaCode/alias (englishDescription)", leaving out the "/alias" part when the
	// alias is empty.
	return new StringBuilder().append(alphaCode).append(("".equals(alias) ? "" : ("/" + alias))).
	    append(" (").append(englishDescription).append(")").toString();
    }

    /**
     * There is only one instance per code in the application.
     * Use the codeToIso15924 map to look up the object.
     */
    @Override
	public boolean equals(Object obj) {
	return this == obj;
    }

}
