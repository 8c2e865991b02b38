/*
 * Writes a list of image files as a single PDF, one page per image, producing the file format by
 * hand as ASCII text plus raw JPEG bytes. writePdf first writes the catalog and a page tree that
 * already lists every page object. For each image it decodes and rotates the file through
 * rotatedImage, asks PdfUtils for the page size, and writes three objects: the page, its drawing
 * commands and the JPEG image. A CountingOutputStream records the byte offset of each object as it
 * begins, and the cross-reference table and trailer at the end are built from those offsets.
 */
package net.syvodor.snap.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.syvodor.snap.util.pdf.PdfUtils;

import org.apache.commons.io.output.CountingOutputStream;

/**
 * Writes images into one PDF, one image per page, each page sized by PdfUtils to fit the default
 * physical bounds. The PDF is written directly (JPEG images, DCTDecode), as
 * android.graphics.pdf.PdfDocument has no implementation off a device.
 */
public class PDFProcessor {

  /**
   * Quality passed to Bitmap.compress, on its 0 to 100 scale, for every page image.
   */
  private static final int JPEG_QUALITY = 90;

  @Inject
  public PDFProcessor() {
  }

  /**
   * @param images    the image files, one per page
   * @param rotations the clockwise rotation of each image, in degrees
   * @param pdfFile   the PDF to write
   */
  public void writePdf(List<File> images, List<Float> rotations, File pdfFile) throws IOException {
    final int pageCount = images.size();
    // One entry per object in object-number order (1, 2, 3, …), so entry k is the offset of object
    // k+1; the xref table depends on objects being written in ascending number order.
    final List<Long> offsets = new ArrayList<>();
    // Counts bytes as they enter the buffer, so getByteCount gives the file position even before
    // the buffer is flushed.
    final CountingOutputStream out = new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(pdfFile)));
    try {
      write(out, "%PDF-1.4\n");
      // Objects: 1 catalog, 2 page tree, then per page its page, contents and image objects.
      final StringBuilder kids = new StringBuilder();
      for (int i = 0; i < pageCount; i++) {
        // Page i is object 3+3i, its contents 4+3i and its image 5+3i, so page 0 uses 3, 4, 5 and
        // page 1 uses 6, 7, 8.
        kids.append(3 + 3 * i).append(" 0 R ");
      }
      offsets.add(out.getByteCount());
      write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
      offsets.add(out.getByteCount());
      write(out, "2 0 obj\n<< /Type /Pages /Kids [ " + kids + "] /Count " + pageCount + " >>\nendobj\n");

      for (int i = 0; i < pageCount; i++) {
        // rotations must have an entry for every image, otherwise get(i) throws
        // IndexOutOfBoundsException.
        final Bitmap image = rotatedImage(images.get(i), rotations.get(i));
        // Sized after rotation, because a 90 or 270 degree turn swaps the bitmap's width and
        // height.
        final RectF size = PdfUtils.fitToPhysicalBounds(
            new RectF(0, 0, image.getWidth(), image.getHeight()), PdfUtils.defaultPhysicalBounds());
        // The JPEG is held in memory first, because the image object's /Length must be written
        // before its data.
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        final int pageObject = 3 + 3 * i;
        // Scales the image's unit square to fill the page: a 300 x 400 page gives "q 300.00 0 0
        // 400.00 0 0 cm /Im Do Q". Locale.US keeps the decimal point, since a comma would not be
        // valid PDF.
        final String contents = String.format(Locale.US, "q %.2f 0 0 %.2f 0 0 cm /Im Do Q", size.width(), size.height());

        offsets.add(out.getByteCount());
        write(out, String.format(Locale.US, "%d 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f]"
                + " /Resources << /XObject << /Im %d 0 R >> >> /Contents %d 0 R >>\nendobj\n",
            pageObject, size.width(), size.height(), pageObject + 2, pageObject + 1));
        offsets.add(out.getByteCount());
        // contents is pure ASCII, so contents.length() equals its byte count.
        write(out, String.format(Locale.US, "%d 0 obj\n<< /Length %d >>\nstream\n%s\nendstream\nendobj\n",
            pageObject + 1, contents.length(), contents));
        offsets.add(out.getByteCount());
        write(out, String.format(Locale.US, "%d 0 obj\n<< /Type /XObject /Subtype /Image /Width %d /Height %d"
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length %d >>\nstream\n",
            pageObject + 2, image.getWidth(), image.getHeight(), jpeg.size()));
        jpeg.writeTo(out);
        write(out, "\nendstream\nendobj\n");
      }

      final long xref = out.getByteCount();
      // Entry 0 is the required free head, hence size+1: with two pages there are 8 objects and
      // the count is 9. Each entry line is exactly 20 bytes.
      write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
      for (long offset : offsets) {
        write(out, String.format(Locale.US, "%010d 00000 n \n", offset));
      }
      write(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
    } finally {
      // Closing also flushes the buffer; this runs on failure as well.
      out.close();
    }
  }

  private static Bitmap rotatedImage(File imageFile, float degrees) throws IOException {
    // decodeFile gives null for unreadable or undecodable files, which is reported as IOException.
    final Bitmap image = BitmapFactory.decodeFile(imageFile.getPath());
    if (image == null) {
      throw new IOException("Cannot read image " + imageFile);
    }
    final Matrix rotation = new Matrix();
    rotation.setRotate(degrees);
    // createBitmap applies the matrix to the whole source; false turns off filtering.
    return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, false);
  }

  private static void write(OutputStream out, String text) throws IOException {
    // US_ASCII keeps one byte per character, which the offsets and /Length rely on.
    out.write(text.getBytes(StandardCharsets.US_ASCII));
  }
}
