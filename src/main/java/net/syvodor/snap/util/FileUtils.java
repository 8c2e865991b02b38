/*
 * Checks file names and resolves or creates a named subdirectory under the app's external files
 * directory, shared external storage or the external cache. The three getters follow one pattern:
 * get the base, append resource, create the subdirectory if it is absent. They throw IOException
 * through fail when the base is unavailable or the subdirectory can't be made.
 */
package net.syvodor.snap.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION = "[\\\\|?*<\\\">+\\[\\]/':]";
    private static final int MAX_FILE_NAME_LENGTH = 250;
    private static final Pattern FILE_NAME_ANTIPATTERN = Pattern.compile(FILE_NAME_EXCEPTIONS_REGULAR_EXPRESSION, Pattern.CASE_INSENSITIVE);

    /**
     * Rejects empty names, names over 250 characters, and any name containing a character from the
     * pattern's class, such as a slash, colon or quote.
     */
    public static boolean isFileNameSafe(CharSequence fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.length() > MAX_FILE_NAME_LENGTH) {
            return false;
        } else {
            return !FILE_NAME_ANTIPATTERN.matcher(fileName).find();
        }
    }

    public static File getExternalFilesDirOrShowError(final Context context, final String resource) throws IOException {
        File outputDir = null;

        try {
            // getExternalFilesDir may throw NullPointerException
            outputDir = context.getExternalFilesDir(null);
        } catch (NullPointerException exception) {
            // A thrown NullPointerException is handled the same way as a null result.
            return fail();
        }

        if (outputDir == null) {
            return fail();
        }

        outputDir = new File(outputDir, resource);

        // mkdir creates only the last level, so this works only when the base already exists; an
        // existing plain file with that name is also accepted.
        if (!outputDir.exists() && !outputDir.mkdir()) {
            return fail();
        }

        return outputDir;
    }

    public static File getExternalStorageDirOrShowError(final Context context, final String resource) throws IOException {
        File outputDir;

        outputDir = Environment.getExternalStorageDirectory();

        if (outputDir == null) {
            return fail();
        }

        outputDir = new File(outputDir, resource);

        if (!outputDir.exists() && !outputDir.mkdir()) {
            return fail();
        }

        return outputDir;
    }

    public static File getExternalCacheDirOrShowError(final Context context, final String resource) throws IOException {
        File outputDir;

        outputDir = context.getExternalCacheDir();

        if (outputDir == null) {
            return fail();
        }

        outputDir = new File(outputDir, resource);

        if (!outputDir.exists() && !outputDir.mkdir()) {
            return fail();
        }

        return outputDir;
    }

    public static boolean ensureDirExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File dir = new File(path);
        // Unlike the getters, mkdirs also creates missing parents; false means the directory
        // neither existed nor could be made.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Always throws; the File return type only lets callers write return fail().
     */
    private static File fail() throws IOException {
        throw new IOException("can't get external directory");
    }

}
