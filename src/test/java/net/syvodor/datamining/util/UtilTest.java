/*
 * Tests three things: the per-script n-gram lengths and language tables of UnicodeScript, ISO
 * 15924 lookup and ordering, and HashMapDouble, a map with double values and a chosen default for
 * missing keys.
 */
package net.syvodor.datamining.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void scriptsHaveTheirNGramLengths() {
        assertEquals(6, UnicodeScript.getNGramLength(UnicodeScript.latn));
        assertEquals(5, UnicodeScript.getNGramLength(UnicodeScript.cyrl));
        assertEquals(4, UnicodeScript.getNGramLength(UnicodeScript.arab));
        assertEquals(4, UnicodeScript.getNGramLength(UnicodeScript.deva));
        // A code taken only from the ISO table gets 3, like hani, and null gets 2.
        assertEquals(3, UnicodeScript.getNGramLength(Iso15924.codeToIso15924.get("Qaaa")));
        assertEquals(3, UnicodeScript.getNGramLength(UnicodeScript.hani));
        assertEquals(2, UnicodeScript.getNGramLength(null));
        assertTrue(UnicodeScript.unicodeScripts.contains(UnicodeScript.latn));
        assertTrue(UnicodeScript.unicodeScripts.contains(UnicodeScript.inherit));
        assertSame(UnicodeScript.latn, UnicodeScript.langToScript.get("de"));
        assertTrue(UnicodeScript.scriptToLang.get(UnicodeScript.cyrl).contains("ru"));
    }

    @Test
    public void isoCodesResolveByCodeAndAlias() {
        Iso15924 latin = Iso15924.codeToIso15924.get("Latn");
        // The alias resolves to the same instance as the four-letter code.
        assertSame(latin, Iso15924.codeToIso15924.get("Latin"));
        assertEquals(215, latin.numericCode);
        assertEquals("Latn/Latin (Latin)", latin.toString());
        assertEquals(927, Iso15924.codeToIso15924.get("Qabb").numericCode);
        // Latn sorts before Cyrl, which alphabetical order of the codes would not give, and Latn
        // compares as greater than null.
        assertTrue(latin.compareTo(UnicodeScript.cyrl) < 0);
        assertEquals(Integer.MAX_VALUE, latin.compareTo(null));
    }

    @Test
    public void hashMapDoubleKeepsValuesAcrossResize() {
        // The map starts with capacity 16 and uses -1 for absent keys, which both get and put on a
        // new key return.
        HashMapDouble<String> map = new HashMapDouble<String>(16, -1);
        assertEquals(-1, map.get("k0"), 0);
        for (int i = 0; i < 13; i++) {
            assertEquals(-1, map.put("k" + i, i), 0);
        }
        // The 13th entry passes the threshold of 12 and doubles the table.
        assertEquals(32, map.table.length);
        assertEquals(13, map.size());
        // put on an existing key returns the old value 5 and does not grow the size.
        assertEquals(5, map.put("k5", 50), 0);
        assertEquals(50, map.get("k5"), 0);
        assertEquals(12, map.get("k12"), 0);
        // A null key is stored like any other and counts toward the size.
        map.put(null, -1);
        assertTrue(map.containsKey(null));
        assertTrue(!map.containsKey("k13"));
        assertEquals(14, map.size());
    }
}
