// Stands in for the maker's native MRZ recognizer: reads the frame with Tesseract (tess4j over this
// machine's libtesseract) and parses the machine readable zone it finds (ICAO 9303 TD3, TD2 and TD1)
// with its check digits.
package io.gallero.mrzscanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import io.gallero.mrzscanner.model.MRZRecognitionResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public class MRZRecognizer {
    private static final String LETTERS_READ_AS_DIGITS = "OQDIZSBG";
    private static final String DIGITS_FOR_THEM = "00012586";
    private static final String DIGITS_READ_AS_LETTERS = "012586";
    private static final String LETTERS_FOR_THEM = "OIZSBG";
    private static final int[] WEIGHTS = {7, 3, 1};

    private final Tesseract tesseract = new Tesseract();

    /**
     * @param blobPath the Tesseract data directory.
     */
    public MRZRecognizer(String blobPath) {
        tesseract.setDatapath(blobPath);
        tesseract.setLanguage("eng");
        // One uniform block of text, in the zone's characters only.
        tesseract.setPageSegMode(ITessAPI.TessPageSegMode.PSM_SINGLE_BLOCK);
        tesseract.setVariable("tessedit_char_whitelist", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<");
    }

    /** The luminance plane of an NV21 frame comes first, so it is read as it is. */
    public MRZRecognitionResult recognizeMRZ(byte[] nv21, int width, int height, int orientation) {
        return recognize(nv21, width, height, orientation);
    }

    public MRZRecognitionResult recognizeMRZBGR(byte[] bgr, int width, int height, int orientation) {
        byte[] gray = new byte[width * height];
        for (int i = 0; i < gray.length; i++) {
            gray[i] = (byte) (((bgr[3 * i] & 0xff) * 29 + (bgr[3 * i + 1] & 0xff) * 150 + (bgr[3 * i + 2] & 0xff) * 77) >> 8);
        }
        return recognize(gray, width, height, orientation);
    }

    public MRZRecognitionResult recognizeMRZJPEG(byte[] jpeg, int width, int height, int orientation) {
        return recognizeMRZBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), orientation);
    }

    public MRZRecognitionResult recognizeMRZBitmap(Bitmap bitmap, int orientation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] gray = new byte[argb.length];
        for (int i = 0; i < gray.length; i++) {
            gray[i] = (byte) (((argb[i] & 0xff) * 29 + (argb[i] >> 8 & 0xff) * 150 + (argb[i] >> 16 & 0xff) * 77) >> 8);
        }
        return recognize(gray, width, height, orientation);
    }

    /** Only the area (in frame coordinates) is read. */
    public MRZRecognitionResult recognizeInAreaNV21(byte[] nv21, int width, int height, int orientation, Rect area) {
        byte[] gray = new byte[area.width() * area.height()];
        for (int y = 0; y < area.height(); y++) {
            System.arraycopy(nv21, (area.top + y) * width + area.left, gray, y * area.width(), area.width());
        }
        return recognize(gray, area.width(), area.height(), orientation);
    }

    /** Turns the gray image clockwise by orientation degrees, reads it and parses the zone; null when none is found. */
    private MRZRecognitionResult recognize(byte[] gray, int width, int height, int orientation) {
        for (int turns = orientation / 90 % 4; turns > 0; turns--) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = gray[y * width + x];
                }
            }
            gray = turned;
            int w = width;
            width = height;
            height = w;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
        buffer.put(gray, 0, width * height).flip();
        try {
            return parse(tesseract.doOCR(width, height, buffer, 8, null, null));
        } catch (TesseractException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The zone is the last two lines (three for TD1, whose lines are 30 long) that hold a filler '<'.
     * OCR merges runs of fillers, so each line's last run is stretched or shrunk to the line's length;
     * then letters in digit places are read as the digits they resemble, and the other way round.
     */
    private static MRZRecognitionResult parse(String text) {
        List<String> zone = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.replace(" ", "");
            if (line.length() >= 10 && line.indexOf('<') >= 0) {
                zone.add(line);
            }
        }
        int size = zone.size();
        if (size < 2) {
            return null;
        }
        int longest = Math.max(zone.get(size - 2).length(), zone.get(size - 1).length());
        if (longest < 33) {
            if (size < 3) {
                return null;
            }
            String l1 = correct(fit(zone.get(size - 3), 30), "AAAAAaaaaaaaaa9aaaaaaaaaaaaaaa");
            String l2 = correct(fit(zone.get(size - 2), 30), "9999999A9999999AAAaaaaaaaaaaa9");
            String l3 = correct(fit(zone.get(size - 1), 30), "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
            boolean valid = check(l1.substring(5, 14), l1.charAt(14)) && check(l2.substring(0, 6), l2.charAt(6))
                    && check(l2.substring(8, 14), l2.charAt(14))
                    && check(l1.substring(5) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29), l2.charAt(29));
            return result(l1, l3, l1.substring(5, 14), l2.substring(15, 18), l2.substring(0, 6), l2.charAt(7),
                    l2.substring(8, 14), l1.substring(15) + l2.substring(18, 29), valid, l1 + "\n" + l2 + "\n" + l3);
        }
        int n = longest < 40 ? 36 : 44;
        String l1 = correct(fit(zone.get(size - 2), n), "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
        String l2 = correct(fit(zone.get(size - 1), n),
                n == 44 ? "aaaaaaaaa9AAA9999999A9999999aaaaaaaaaaaaaa99" : "aaaaaaaaa9AAA9999999A9999999aaaaaaa9");
        boolean valid = check(l2.substring(0, 9), l2.charAt(9)) && check(l2.substring(13, 19), l2.charAt(19))
                && check(l2.substring(21, 27), l2.charAt(27)) && (n == 36 || check(l2.substring(28, 42), l2.charAt(42)))
                && check(l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, n - 1), l2.charAt(n - 1));
        return result(l1, l1.substring(5), l2.substring(0, 9), l2.substring(10, 13), l2.substring(13, 19), l2.charAt(20),
                l2.substring(21, 27), l2.substring(28, n == 44 ? 42 : 35), valid, l1 + "\n" + l2);
    }

    private static MRZRecognitionResult result(String line1, String names, String number, String nationality, String birth,
                                               char sex, String expiry, String optional, boolean valid, String mrz) {
        int split = names.indexOf("<<");
        return new MRZRecognitionResult(strip(line1.substring(0, 2)), strip(line1.substring(2, 5)), strip(number),
                strip(split < 0 ? names : names.substring(0, split)), split < 0 ? "" : strip(names.substring(split + 2)),
                strip(nationality), birth, strip(String.valueOf(sex)), expiry, strip(optional), valid, mrz);
    }

    private static String strip(String field) {
        return field.replace('<', ' ').trim().replaceAll(" +", " ");
    }

    /** Stretches or shrinks the last run of fillers (or the line's end) to make the line length long. */
    private static String fit(String line, int length) {
        int end = line.lastIndexOf('<') + 1;
        int start = end;
        while (start > 0 && line.charAt(start - 1) == '<') {
            start--;
        }
        int run = Math.max(0, end - start + length - line.length());
        String fitted = line.substring(0, start) + "<".repeat(run) + line.substring(end);
        return fitted.length() > length ? fitted.substring(0, length) : fitted + "<".repeat(length - fitted.length());
    }

    /** In places of '9' letters become digits, in places of 'A' digits become letters. */
    private static String correct(String line, String places) {
        char[] chars = line.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int letter = LETTERS_READ_AS_DIGITS.indexOf(chars[i]);
            int digit = DIGITS_READ_AS_LETTERS.indexOf(chars[i]);
            if (places.charAt(i) == '9' && letter >= 0) {
                chars[i] = DIGITS_FOR_THEM.charAt(letter);
            } else if (places.charAt(i) == 'A' && digit >= 0) {
                chars[i] = LETTERS_FOR_THEM.charAt(digit);
            }
        }
        return new String(chars);
    }

    /** ICAO 9303 check digit: values 0-9, A=10..Z=35, '<'=0, weighted 7, 3, 1, modulo 10. */
    private static boolean check(String field, char digit) {
        int sum = 0;
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            sum += (Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0) * WEIGHTS[i % 3];
        }
        return digit == (char) ('0' + sum % 10);
    }
}
