/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.ResultIterator, whose Android-only
 * natives cannot be loaded here: libtesseract's result iterator through tess4j (JNA).
 */
package com.googlecode.tesseract.android;

import java.nio.IntBuffer;

import net.sourceforge.tess4j.ITessAPI;

/**
 * Passes each call to libtesseract's result iterator or its page iterator through tess4j; unlike
 * tess-two, where ResultIterator extends PageIterator, this stub extends nothing.
 */
public class ResultIterator {

    private final ITessAPI.TessResultIterator iterator;
    private final ITessAPI.TessPageIterator pageIterator;

    ResultIterator(ITessAPI.TessResultIterator iterator) {
        this.iterator = iterator;
        this.pageIterator = TessBaseAPI.api.TessResultIteratorGetPageIterator(iterator);
    }

    public void begin() {
        TessBaseAPI.api.TessPageIteratorBegin(pageIterator);
    }

    public boolean next(int level) {
        return TessBaseAPI.api.TessResultIteratorNext(iterator, level) != 0;
    }

    public String getUTF8Text(int level) {
        return TessBaseAPI.takeText(TessBaseAPI.api.TessResultIteratorGetUTF8Text(iterator, level));
    }

    public float confidence(int level) {
        return TessBaseAPI.api.TessResultIteratorConfidence(iterator, level);
    }

    /**
     * @return left, top, right, bottom in pixels
     */
    public int[] getBoundingBox(int level) {
        final IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
        final IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
        TessBaseAPI.api.TessPageIteratorBoundingBox(pageIterator, level, left, top, right, bottom);
        return new int[]{left.get(0), top.get(0), right.get(0), bottom.get(0)};
    }

    public void delete() {
        TessBaseAPI.api.TessResultIteratorDelete(iterator);
    }
}
