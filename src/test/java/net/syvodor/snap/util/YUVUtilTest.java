package net.syvodor.snap.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

public class YUVUtilTest {

    /**
     * A 4x2 frame: luminance 0..7 row by row, then one row of two V/U pairs.
     */
    private final byte[] frame = {0, 1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 103};

    @Test
    public void rotatesNV21Clockwise() {
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 100, 101, 102, 103}, YUVUtil.rotateYUV21Image(90, frame, 4, 2));
        assertArrayEquals(new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 102, 103, 100, 101}, YUVUtil.rotateYUV21Image(180, frame, 4, 2));
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 102, 103, 100, 101}, YUVUtil.rotateYUV21Image(270, frame, 4, 2));
        assertArrayEquals(YUVUtil.rotateYUV21Image(270, frame, 4, 2), YUVUtil.rotateYUV21Image(-90, frame, 4, 2));
        assertSame(frame, YUVUtil.rotateYUV21Image(360, frame, 4, 2));
    }
}
