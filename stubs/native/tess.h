/* Stands in for tess-two's libtess (Tesseract built for Android under its JNI wrapper), which the
   pay-form engine reads its fields with. Here: a thin layer over this machine's libtesseract. */
#ifndef TESS_H
#define TESS_H

#include <leptonica/allheaders.h>

typedef struct TessBaseAPI Tess;

/* Opens Tesseract on the data directory, English; NULL when the data cannot be read. */
Tess *tess_open(const char *datapath);

void tess_close(Tess *tess);

/* Reads the text inside the area of the 8-bit image as one line; *confidence is 0..100.
   The caller frees the text. */
char *tess_read(Tess *tess, PIX *pix, l_int32 left, l_int32 top, l_int32 width, l_int32 height, int *confidence);

#endif
