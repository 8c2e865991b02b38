package net.syvodor.snap.persistence;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.inject.Inject;

import net.syvodor.snap.entity.OptimizationType;
import net.syvodor.snap.entity.Page;

/**
 * Where page images live: one directory per page ID under the pages directory in the app's files
 * directory. Directories are created on request, so the returned files can be written directly.
 */
public class PageStoreStrategy {

    private static final String PAGES_DIR = "snap_pages";
    private static final String FILTERED_PREVIEW_PREFIX = "filtered_preview_";
    private static final String EXTENSION = ".jpg";

    private final Context context;

    @Inject
    public PageStoreStrategy(Context context) {
        this.context = context;
    }

    public File getPagesDir() throws IOException {
        return makeDirs(new File(context.getFilesDir(), PAGES_DIR));
    }

    public File getImageFile(String pageId, Page.ImageType type) throws IOException {
        return new File(getPageDir(pageId), type.name().toLowerCase(Locale.US) + EXTENSION);
    }

    public File getFilteredPreviewFile(String pageId, OptimizationType type) throws IOException {
        return new File(getPageDir(pageId), FILTERED_PREVIEW_PREFIX + type.name().toLowerCase(Locale.US) + EXTENSION);
    }

    private File getPageDir(String pageId) throws IOException {
        return makeDirs(new File(getPagesDir(), pageId));
    }

    private static File makeDirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        return dir;
    }
}
