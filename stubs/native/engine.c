/* Stands in for the maker's native pay-form engine that io.gallero.payformscanner.PayFormScanner
   loads third. A form is a light page with outlined field boxes: the boxes are found with Leptonica
   (dark connected components that are large, hollow and clear of the frame's edges), their text is
   read with the tess stand-in, and each text is typed by its content (IBAN with its mod-97 check, BIC,
   amount, else receiver for the first and reference for the others). A German IBAN's bank code is
   looked up in the banks data file (lines "bank code;BIC;name") and gives the bank's name. */
#include <ctype.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <leptonica/allheaders.h>

#include "tess.h"

#define FIELD "io/gallero/payformscanner/model/RecognizedField"

struct bank {
    char code[9];
    char bic[12];
    char name[64];
};

static Tess *tess;
static struct bank *banks;
static int bankCount;

JNIEXPORT void JNICALL Java_io_gallero_payformscanner_PayFormScanner_ctor(JNIEnv *env, jclass cls, jstring databasePath,
                                                                          jstring banksFilePath) {
    /* Leptonica's warnings (e.g. sorting no boxes) are not errors. */
    setMsgSeverity(L_SEVERITY_ERROR);
    const char *datapath = (*env)->GetStringUTFChars(env, databasePath, NULL);
    /* One engine for all instances: a new one replaces the last. */
    if (tess != NULL) {
        tess_close(tess);
    }
    tess = tess_open(datapath);
    (*env)->ReleaseStringUTFChars(env, databasePath, datapath);
    if (tess == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "OCR data not readable");
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, banksFilePath, NULL);
    FILE *file = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, banksFilePath, path);
    if (file == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Banks data not readable");
        return;
    }
    char line[256];
    struct bank bank;
    bankCount = 0;
    while (fgets(line, sizeof line, file)) {
        if (sscanf(line, "%8[^;];%11[^;];%63[^\n]", bank.code, bank.bic, bank.name) == 3) {
            banks = realloc(banks, (bankCount + 1) * sizeof bank);
            banks[bankCount++] = bank;
        }
    }
    fclose(file);
}

/* The frame's luminance as an 8-bit image: NV21 (or gray) frames start with it, BGR frames are weighed. */
static PIX *gray_pix(JNIEnv *env, jbyteArray data, int width, int height, int bgr) {
    PIX *pix = pixCreate(width, height, 8);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *px = (const unsigned char *) bytes;
    for (int y = 0; y < height; y++) {
        l_uint32 *line = pixGetData(pix) + y * pixGetWpl(pix);
        for (int x = 0; x < width; x++) {
            const unsigned char *p = px + (y * width + x) * (bgr ? 3 : 1);
            SET_DATA_BYTE(line, x, bgr ? (p[0] * 29 + p[1] * 150 + p[2] * 77) >> 8 : p[0]);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return pix;
}

/* The field boxes, top to bottom. */
static BOXA *field_boxes(PIX *gray) {
    l_int32 width = pixGetWidth(gray), height = pixGetHeight(gray);
    PIX *dark = pixConvertTo1(gray, 128);
    PIXA *parts;
    BOXA *all = pixConnComp(dark, &parts, 8);
    BOXA *boxes = boxaCreate(0);
    for (int i = 0; i < boxaGetCount(all); i++) {
        l_int32 x, y, w, h, count;
        boxaGetBoxGeometry(all, i, &x, &y, &w, &h);
        if (x > 0 && y > 0 && x + w < width && y + h < height && w >= width / 8 && h >= 24) {
            PIX *part = pixaGetPix(parts, i, L_CLONE);
            pixCountPixels(part, &count, NULL);
            pixDestroy(&part);
            if (count < w * h / 4) {
                boxaAddBox(boxes, boxaGetBox(all, i, L_CLONE), L_INSERT);
            }
        }
    }
    BOXA *sorted = boxaSort(boxes, L_SORT_BY_Y, L_SORT_INCREASING, NULL);
    boxaDestroy(&boxes);
    boxaDestroy(&all);
    pixaDestroy(&parts);
    pixDestroy(&dark);
    return sorted;
}

/* A form has at least two field boxes. */
static jobject detect(JNIEnv *env, PIX *gray) {
    BOXA *boxes = field_boxes(gray);
    jobject form = NULL;
    if (boxaGetCount(boxes) >= 2) {
        BOX *extent;
        l_int32 x, y, w, h;
        boxaGetExtent(boxes, NULL, NULL, &extent);
        boxGetGeometry(extent, &x, &y, &w, &h);
        boxDestroy(&extent);
        jclass cls = (*env)->FindClass(env, "io/gallero/payformscanner/model/DetectedForm");
        form = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(IIIII)V"), x, y, x + w, y + h,
                                 boxaGetCount(boxes));
    }
    boxaDestroy(&boxes);
    pixDestroy(&gray);
    return form;
}

JNIEXPORT jobject JNICALL Java_io_gallero_payformscanner_PayFormScanner_detect(JNIEnv *env, jclass cls, jbyteArray data,
                                                                               jint width, jint height) {
    return detect(env, gray_pix(env, data, width, height, 0));
}

JNIEXPORT jobject JNICALL Java_io_gallero_payformscanner_PayFormScanner_detectBGR(JNIEnv *env, jclass cls, jbyteArray data,
                                                                                  jint width, jint height) {
    return detect(env, gray_pix(env, data, width, height, 1));
}

/* Country code, check digits and 11 to 30 letters or digits; moved to the end and read as a number
   (A = 10 ... Z = 35), the whole is 1 modulo 97. */
static int is_iban(const char *s) {
    size_t n = strlen(s);
    if (n < 15 || n > 34 || !isupper(s[0]) || !isupper(s[1]) || !isdigit(s[2]) || !isdigit(s[3])) {
        return 0;
    }
    int rest = 0;
    for (size_t i = 0; i < n; i++) {
        char c = s[(i + 4) % n];
        if (isdigit(c)) {
            rest = (rest * 10 + c - '0') % 97;
        } else if (isupper(c)) {
            rest = (rest * 100 + c - 'A' + 10) % 97;
        } else {
            return 0;
        }
    }
    return rest == 1;
}

/* Six letters, then 2 or 5 letters or digits. */
static int is_bic(const char *s) {
    size_t n = strlen(s);
    if (n != 8 && n != 11) {
        return 0;
    }
    for (size_t i = 0; i < n; i++) {
        if (i < 6 ? !isupper(s[i]) : !isupper(s[i]) && !isdigit(s[i])) {
            return 0;
        }
    }
    return 1;
}

/* Digits and separators, two decimals after the last separator. */
static int is_amount(const char *s) {
    size_t n = strlen(s);
    if (n < 4 || !isdigit(s[0]) || (s[n - 3] != ',' && s[n - 3] != '.')) {
        return 0;
    }
    return strspn(s, "0123456789.,") == n;
}

static void add_field(JNIEnv *env, jobject list, const char *type, const char *value, float confidence) {
    jclass typeCls = (*env)->FindClass(env, FIELD "$Type");
    jobject typeValue = (*env)->GetStaticObjectField(
            env, typeCls, (*env)->GetStaticFieldID(env, typeCls, type, "L" FIELD "$Type;"));
    jclass cls = (*env)->FindClass(env, FIELD);
    jobject field = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(L" FIELD "$Type;Ljava/lang/String;F)V"),
                                      typeValue, (*env)->NewStringUTF(env, value), confidence);
    jclass listCls = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z"), field);
}

static jobject recognize(JNIEnv *env, PIX *frame, int rotationDeg) {
    PIX *gray = pixRotateOrth(frame, rotationDeg / 90 % 4);
    pixDestroy(&frame);
    BOXA *boxes = field_boxes(gray);
    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject fields = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
    int texts = 0;
    for (int i = 0; i < boxaGetCount(boxes); i++) {
        l_int32 x, y, w, h;
        int confidence;
        boxaGetBoxGeometry(boxes, i, &x, &y, &w, &h);
        /* Inside the outline. */
        int inset = h / 8;
        char *text = tess_read(tess, gray, x + inset, y + inset, w - 2 * inset, h - 2 * inset, &confidence);
        char *compact = malloc(strlen(text) + 1);
        size_t n = 0;
        for (const char *c = text; *c; c++) {
            if (*c != ' ') {
                compact[n++] = *c;
            }
        }
        compact[n] = 0;
        if (is_iban(compact)) {
            add_field(env, fields, "IBAN", compact, confidence / 100.f);
            for (int b = 0; b < bankCount && strncmp(compact, "DE", 2) == 0; b++) {
                if (strncmp(compact + 4, banks[b].code, 8) == 0) {
                    add_field(env, fields, "BANK", banks[b].name, confidence / 100.f);
                }
            }
        } else if (is_bic(compact)) {
            add_field(env, fields, "BIC", compact, confidence / 100.f);
        } else if (is_amount(compact)) {
            add_field(env, fields, "AMOUNT", compact, confidence / 100.f);
        } else if (*text) {
            add_field(env, fields, texts++ == 0 ? "RECEIVER" : "REFERENCE", text, confidence / 100.f);
        }
        free(compact);
        free(text);
    }
    boxaDestroy(&boxes);
    pixDestroy(&gray);
    return fields;
}

JNIEXPORT jobject JNICALL Java_io_gallero_payformscanner_PayFormScanner_recognize(JNIEnv *env, jclass cls, jbyteArray data,
                                                                                  jint width, jint height, jint rotationDeg) {
    return recognize(env, gray_pix(env, data, width, height, 0), rotationDeg);
}

JNIEXPORT jobject JNICALL Java_io_gallero_payformscanner_PayFormScanner_recognizeBGR(JNIEnv *env, jclass cls, jbyteArray data,
                                                                                     jint width, jint height, jint rotationDeg) {
    return recognize(env, gray_pix(env, data, width, height, 1), rotationDeg);
}
