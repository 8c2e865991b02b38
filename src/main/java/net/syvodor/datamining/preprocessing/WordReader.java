/*
 * Reads one file as UTF-8, passes the text through a StringFilter, then splits it into words.
 * Length, stopword and dropoff settings come from BagOfWordsFactory. Each iteration rereads and
 * reprocesses the file.
 */
package net.syvodor.datamining.preprocessing;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import net.syvodor.datamining.util.Collections2;

public class WordReader implements Iterable<String> {

	private final BagOfWordsFactory bowFactory;
	private final StringFilter filter;
	private final File file;

	public WordReader(BagOfWordsFactory bowFactory, StringFilter filter, File file) {
		super();
		this.bowFactory = bowFactory;
		this.filter = filter;
		this.file = file;
	}

	public ImmutableList<String> preprocess() throws IOException {
		return tokenize(filter.filterString(Files.toString(file, Charsets.UTF_8)));
	}

	/**
	 * Only the space character separates words, so tabs and line breaks stay inside words unless
	 * the filter removed them.
	 */
	public ImmutableList<String> tokenize(String input) {
		final char[] chars = input.toCharArray();

		final ImmutableList.Builder<String> wordListBuilder = ImmutableList.builder();

		int pos = 0;
		while (true) {
			// read until the first char that is not a blank
			while (pos < chars.length && chars[pos] == ' ') {
				++pos;
			}
			if (pos >= chars.length) {
				break;
			}

			// read the word up to the next blank
			final int wordStartPos = pos;
			while (pos < chars.length && chars[pos] != ' ') {
				++pos;
			}
			final String word = input.substring(wordStartPos, pos);

			// sanitize
			if (word.length() >= bowFactory.getMinWordLength() && !bowFactory.getStopwords().contains(word)) {
				wordListBuilder.add(word);
			}
		}

		final ImmutableList<String> wordList = wordListBuilder.build();
		if (bowFactory.getDropoffFactor() == -1) {
			return wordList;
		}
		// keep the first 100 words plus a logarithmically growing share of the rest
		final double dropoff = bowFactory.getDropoffFactor()
				* Math.log(Math.max(1, wordList.size() - 100));
		// With dropoff factor 10 and 1100 kept words, ln(1000) is about 6.91, so 69 is added and
		// 169 words remain. With 100 words or fewer, ln(1) is 0, so the limit is 100.
		return Collections2.take(wordList, 100 + (int) dropoff);
	}

	@Override
	public Iterator<String> iterator() {
		// Iterator cannot throw checked exceptions, so a read failure is rethrown unchecked with
		// the file name.
		try {
			return preprocess().iterator();
		} catch (IOException e) {
			throw new RuntimeException("Could not read Bag of Words from " + file, e);
		}
	}
}
