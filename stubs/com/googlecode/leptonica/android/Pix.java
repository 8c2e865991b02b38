/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.Pix, whose Android-only natives cannot be
 * loaded here: a Leptonica image held through lept4j (JNA over Debian's libleptonica).
 */
package com.googlecode.leptonica.android;

import com.sun.jna.ptr.PointerByReference;

import net.sourceforge.lept4j.Leptonica;

public class Pix {

    private final net.sourceforge.lept4j.Pix nativePix;

    public Pix(net.sourceforge.lept4j.Pix nativePix) {
        this.nativePix = nativePix;
    }

    public net.sourceforge.lept4j.Pix getNativePix() {
        return nativePix;
    }

    public int getWidth() {
        return nativePix.w;
    }

    public int getHeight() {
        return nativePix.h;
    }

    public void recycle() {
        Leptonica.INSTANCE.pixDestroy(new PointerByReference(nativePix.getPointer()));
    }
}
