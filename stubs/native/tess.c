/* Stands in for tess-two's libtess (Tesseract built for Android under its JNI wrapper), which the
   pay-form engine reads its fields with. Here: a thin layer over this machine's libtesseract. */
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>

#include "tess.h"

Tess *tess_open(const char *datapath) {
    TessBaseAPI *api = TessBaseAPICreate();
    if (TessBaseAPIInit3(api, datapath, "eng") != 0) {
        TessBaseAPIDelete(api);
        return NULL;
    }
    TessBaseAPISetPageSegMode(api, PSM_SINGLE_BLOCK);
    return api;
}

void tess_close(Tess *tess) {
    TessBaseAPIEnd(tess);
    TessBaseAPIDelete(tess);
}

char *tess_read(Tess *tess, PIX *pix, l_int32 left, l_int32 top, l_int32 width, l_int32 height, int *confidence) {
    TessBaseAPISetImage2(tess, pix);
    TessBaseAPISetRectangle(tess, left, top, width, height);
    char *text = TessBaseAPIGetUTF8Text(tess);
    *confidence = TessBaseAPIMeanTextConf(tess);
    /* Lines joined by single spaces, the ends trimmed. */
    char *line = malloc(strlen(text) + 1);
    size_t n = 0;
    for (const char *c = text; *c; c++) {
        int space = *c == '\n' || *c == ' ' || *c == '\t';
        if (!space) {
            line[n++] = *c;
        } else if (n > 0 && line[n - 1] != ' ') {
            line[n++] = ' ';
        }
    }
    while (n > 0 && line[n - 1] == ' ') {
        n--;
    }
    line[n] = 0;
    TessDeleteText(text);
    return line;
}
