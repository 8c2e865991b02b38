/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.ReadFile, whose Android-only natives
 * cannot be loaded here: the bitmap goes to Leptonica (lept4j over Debian's libleptonica) as PNG.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import com.ochafik.lang.jnaerator.runtime.NativeSize;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import net.sourceforge.lept4j.Leptonica;

public class ReadFile {

    public static Pix readBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final ByteBuffer data = ByteBuffer.allocateDirect(png.size());
        data.put(png.toByteArray()).flip();
        return new Pix(Leptonica.INSTANCE.pixReadMem(data, new NativeSize(png.size())));
    }
}
