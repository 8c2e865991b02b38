/*
 * Turns a taken JPEG into a new page with a random UUID. The bytes are first written unchanged as
 * the page's OPTIMIZED image. The JPEG is then decoded twice: once for its bounds only, to work
 * out the scale, then subsampled by a power of two, before an exact scale down to the preview
 * size, which is written as the PREVIEW image.
 */
package net.syvodor.snap.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

import net.syvodor.snap.entity.Page;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Makes a new page from a JPEG: stores it as the page's original image and, scaled down to fit the
 * display in either orientation, as its preview.
 */
public class PageFactory {

    private final PageStoreStrategy pageStoreStrategy;

    @Inject
    public PageFactory(PageStoreStrategy pageStoreStrategy) {
        this.pageStoreStrategy = pageStoreStrategy;
    }

    public static class Result {
        public final Page page;
        public final Bitmap preview;

        public Result(Page page, Bitmap preview) {
            this.page = page;
            this.preview = preview;
        }
    }

    public Result buildPage(byte[] image, int displayWidth, int displayHeight) throws IOException {
        final Page page = new Page(UUID.randomUUID().toString());
        FileUtils.writeByteArrayToFile(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.OPTIMIZED), image);

        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // The long side fits the long display side and the short side the short one.
        final float scale = Math.min(1f, Math.min(
                (float) Math.max(displayWidth, displayHeight) / Math.max(bounds.outWidth, bounds.outHeight),
                (float) Math.min(displayWidth, displayHeight) / Math.min(bounds.outWidth, bounds.outHeight)));

        // Example: a 4000×3000 image on a 1080×1920 display gives scale min(1, 1920/4000,
        // 1080/3000) = 0.36, so the preview is 1440×1080. Because the scale is capped at 1, small
        // images are never enlarged.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles while the doubled factor still leaves the image at least as large as the target.
        // With scale 0.36, 2 × 0.36 ≤ 1 gives 2, and 4 × 0.36 > 1 stops there, so decoding halves
        // each side and createScaledBitmap shrinks the rest.
        while (options.inSampleSize * 2 * scale <= 1f) {
            options.inSampleSize *= 2;
        }
        final Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length, options);
        // The target size comes from the original bounds, not the subsampled size, and each side
        // is at least 1 pixel.
        final Bitmap preview = Bitmap.createScaledBitmap(decoded,
                Math.max(1, Math.round(bounds.outWidth * scale)), Math.max(1, Math.round(bounds.outHeight * scale)), true);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pageStoreStrategy.getImageFile(page.getId(), Page.ImageType.PREVIEW));
            preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // Closes the stream even when compress throws; a failure while closing is ignored.
            IOUtils.closeQuietly(out);
        }
        return new Result(page, preview);
    }
}
