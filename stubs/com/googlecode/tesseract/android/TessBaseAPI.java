/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI, whose Android-only natives
 * cannot be loaded here: the same calls handed on to Debian's libtesseract through tess4j (JNA).
 */
package com.googlecode.tesseract.android;

import com.googlecode.leptonica.android.Pix;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

public class TessBaseAPI {

    public static final class PageIteratorLevel {
        public static final int RIL_PARA = ITessAPI.TessPageIteratorLevel.RIL_PARA;
        public static final int RIL_TEXTLINE = ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE;
        public static final int RIL_WORD = ITessAPI.TessPageIteratorLevel.RIL_WORD;
    }

    static final TessAPI api = TessAPI.INSTANCE;

    final ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
    String dataPath;

    /**
     * @param datapath the parent of the "tessdata" directory, as tess-two takes it (libtesseract 5
     *                 takes the "tessdata" directory itself)
     * @param language language codes joined with "+"
     */
    public boolean init(String datapath, String language) {
        dataPath = datapath + "tessdata";
        return api.TessBaseAPIInit3(handle, dataPath, language) == 0;
    }

    public void setPageSegMode(int mode) {
        api.TessBaseAPISetPageSegMode(handle, mode);
    }

    public boolean beginDocument(TessPdfRenderer renderer) {
        return api.TessResultRendererBeginDocument(renderer.renderer, "") != 0;
    }

    /**
     * Recognizes the image and adds it as a page, showing the image file, to the renderer's PDF.
     */
    public boolean addPageToDocument(Pix imageToProcess, String imageToWrite, TessPdfRenderer renderer) {
        return api.TessBaseAPIProcessPage(handle, imageToProcess.getNativePix(), 0, imageToWrite, null, 0, renderer.renderer) != 0;
    }

    public boolean endDocument(TessPdfRenderer renderer) {
        return api.TessResultRendererEndDocument(renderer.renderer) != 0;
    }

    public String getUTF8Text() {
        // Trimmed, as tess-two does, of the line breaks at the end.
        final String text = takeText(api.TessBaseAPIGetUTF8Text(handle));
        return text != null ? text.trim() : null;
    }

    public Pix getThresholdedImage() {
        return new Pix(api.TessBaseAPIGetThresholdedImage(handle));
    }

    public ResultIterator getResultIterator() {
        final ITessAPI.TessResultIterator iterator = api.TessBaseAPIGetIterator(handle);
        return iterator == null ? null : new ResultIterator(iterator);
    }

    public void end() {
        api.TessBaseAPIEnd(handle);
        api.TessBaseAPIDelete(handle);
    }

    /**
     * Reads and frees a text that libtesseract allocated.
     */
    static String takeText(Pointer text) {
        if (text == null) {
            return null;
        }
        final String result = text.getString(0, "UTF-8");
        api.TessDeleteText(text);
        return result;
    }
}
