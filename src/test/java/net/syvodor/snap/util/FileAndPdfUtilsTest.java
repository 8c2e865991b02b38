/*
 * Checks three file and PDF helpers under Robolectric: file-name validation, creation of folders
 * under the app's external files directory, and PdfUtils scaling of a size in PDF units to bounds
 * given in inches. The tests share no state. The directory test uses the application context
 * Robolectric supplies and creates folders inside that context's external files directory.
 */
package net.syvodor.snap.util;

import android.content.Context;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;

import net.syvodor.snap.util.pdf.PdfUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAndPdfUtilsTest {

    @Test
    public void fileNamesAreSafeWithoutReservedCharactersUpTo250Long() {
        assertTrue(FileUtils.isFileNameSafe("Scan 2024-01-01 (1).pdf"));
        // new String(new char[250]) holds 250 NUL characters, and replacing them with 'a' gives a
        // name of exactly 250 characters, the largest accepted; the next assertion uses 251.
        assertTrue(FileUtils.isFileNameSafe(new String(new char[250]).replace('\0', 'a')));
        assertFalse(FileUtils.isFileNameSafe(new String(new char[251]).replace('\0', 'a')));
        assertFalse(FileUtils.isFileNameSafe(""));
        assertFalse(FileUtils.isFileNameSafe(null));
        // Each name holds one character that must be rejected; the name is also the failure
        // message, so a failing case shows which character let it through.
        for (String name : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a|b", "a+b", "a[b", "a'b"}) {
            assertFalse(name, FileUtils.isFileNameSafe(name));
        }
    }

    @Test
    public void externalDirIsMadeOneLevelDeepAndEnsuredDirsAnyLevel() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = FileUtils.getExternalFilesDirOrShowError(context, "documents");
        // The folder is expected directly under the root returned by getExternalFilesDir(null),
        // named by the second argument.
        assertEquals(new File(context.getExternalFilesDir(null), "documents"), dir);
        assertTrue(dir.isDirectory());
        try {
            // A two-level path must fail with an IOException, so this helper creates only one
            // level; ensureDirExists below is expected to create the nested x/y.
            FileUtils.getExternalFilesDirOrShowError(context, "missing/child");
            fail();
        } catch (IOException e) {
            assertEquals("can't get external directory", e.getMessage());
        }
        assertTrue(FileUtils.ensureDirExists(new File(dir, "x/y").getPath()));
        assertTrue(new File(dir, "x/y").isDirectory());
        // An empty path gives false rather than an exception.
        assertFalse(FileUtils.ensureDirExists(""));
    }

    @Test
    public void sizesFitPhysicalBoundsOnTheirTighterSide() {
        // 144 x 72 units (2 x 1 in) into 4 x 4 in: width limits, factor 2.
        RectF wide = PdfUtils.fitToPhysicalBounds(new RectF(0, 0, 144, 72), new RectF(0, 0, 4, 4));
        assertEquals(288, wide.width(), 0.01);
        assertEquals(144, wide.height(), 0.01);
        // 72 x 144 units (1 x 2 in) into 4 x 1 in: height limits, factor 0.5.
        RectF tall = PdfUtils.fitToPhysicalBounds(new RectF(0, 0, 72, 144), new RectF(0, 0, 4, 1));
        assertEquals(36, tall.width(), 0.01);
        assertEquals(72, tall.height(), 0.01);
    }
}
