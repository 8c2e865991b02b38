/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessPdfRenderer, whose Android-only
 * natives cannot be loaded here: libtesseract's PDF renderer through tess4j (JNA). It writes
 * outputPath + ".pdf": the page images with the recognized text laid over them, searchable.
 */
package com.googlecode.tesseract.android;

import net.sourceforge.tess4j.ITessAPI;

public class TessPdfRenderer {

    final ITessAPI.TessResultRenderer renderer;

    public TessPdfRenderer(TessBaseAPI baseApi, String outputPath) {
        // The renderer takes its font from the data directory.
        renderer = TessBaseAPI.api.TessPDFRendererCreate(outputPath, baseApi.dataPath, ITessAPI.FALSE);
    }

    public void recycle() {
        TessBaseAPI.api.TessDeleteResultRenderer(renderer);
    }
}
