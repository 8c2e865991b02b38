package net.syvodor.datamining.preprocessing;

import java.util.Locale;

/**
 * Prepares a text for WordReader: lower case, and every character that is not a letter becomes a
 * space, so that words are separated by spaces only.
 */
public class StringFilter {

    public String filterString(String input) {
        final char[] chars = input.toLowerCase(Locale.ROOT).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isLetter(chars[i])) {
                chars[i] = ' ';
            }
        }
        return new String(chars);
    }
}
