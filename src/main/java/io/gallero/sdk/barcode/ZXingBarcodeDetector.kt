/*
 * Decodes barcodes from YUV camera frames held in byte arrays. Each frame is rotated, its
 * luminance is wrapped in a ZXing source and binarized, and then the reader currently held in the
 * reader field runs on it. setBarcodeFormatsFilter replaces that reader with either one
 * format-specific reader or a MultiFormatReader limited by hints. Both decode overloads use the
 * same object lock as that method, so the reader cannot be swapped mid-decode. Each decode first
 * checks the scan flag, returning null when it is off, then the license, throwing when it is
 * inactive. A ZXing result is mapped to the SDK's own result, point and format types, and a miss
 * gives null.
 */
package io.gallero.sdk.barcode

import android.content.Context
import android.graphics.Rect

import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.Result
import com.google.zxing.aztec.AztecReader
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader
import com.google.zxing.maxicode.MaxiCodeReader
import com.google.zxing.oned.CodaBarReader
import com.google.zxing.oned.Code128Reader
import com.google.zxing.oned.Code39Reader
import com.google.zxing.oned.Code93Reader
import com.google.zxing.oned.EAN13Reader
import com.google.zxing.oned.EAN8Reader
import com.google.zxing.oned.ITFReader
import com.google.zxing.oned.MultiFormatUPCEANReader
import com.google.zxing.oned.UPCAReader
import com.google.zxing.oned.UPCEReader
import com.google.zxing.oned.rss.RSS14Reader
import com.google.zxing.oned.rss.expanded.RSSExpandedReader
import com.google.zxing.pdf417.PDF417Reader
import com.google.zxing.qrcode.QRCodeReader

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.ResultPoint

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import net.syvodor.snap.licensing.LicenseManager
import net.syvodor.snap.util.YUVUtil
import net.syvodor.snap.util.log.Logger
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Implementation of the barcode detector based on ZXing library.
 */
class ZXingBarcodeDetector @Inject
constructor(context: Context) : GalleroBarcodeDetector {

    // Used only to log the expected decode failures caught in the two decode methods.
    private val logger: Logger = LoggerProvider.getLogger()

    // Starts true and is read without the object lock, so enableBarcodeScan can flip it from any
    // thread while a decode runs; the change is seen by the next decode call.
    private val barcodeScanEnabled = AtomicBoolean(true)
    // The default MultiFormatReader has no hints, so until a filter is set it tries every format
    // that MultiFormatReader supports.
    private var reader: Reader = MultiFormatReader()

    // Queried at the start of every decode call; an inactive license makes decoding throw instead
    // of returning null.
    private val sapManager: SapManager

    init {

        // Fetched once at construction, so the detector keeps this instance for its whole
        // lifetime.
        sapManager = LicenseManager.getInstance()
    }

    // Not synchronized, so disabling affects the next decode call, not one already in progress.
    override fun enableBarcodeScan(barcodeScanEnabled: Boolean) {
        this.barcodeScanEnabled.set(barcodeScanEnabled)
    }

    @Synchronized
    override fun setBarcodeFormatsFilter(barcodeFormats: List<BarcodeFormat>) {
        // A single format gets a dedicated reader, even UNKNOWN, which reinitReader maps to an
        // unhinted MultiFormatReader that tries all formats.
        if (barcodeFormats.size == 1) {
            reinitReader(barcodeFormats[0])
        } else {
            val hints = java.util.HashMap<com.google.zxing.DecodeHintType, Any>()
            val decodeFormats = java.util.ArrayList<com.google.zxing.BarcodeFormat>()

            // Formats that getFormat maps to null are dropped silently, so [QR_CODE, UNKNOWN]
            // limits decoding to QR codes.
            for (format in barcodeFormats) {
                val zXingFormat = getFormat(format)
                if (zXingFormat != null) {
                    decodeFormats.add(zXingFormat)
                }
            }

            // The hint survives only because both decode methods call decodeWithState on a
            // MultiFormatReader; its plain decode would clear the hints set here.
            hints[com.google.zxing.DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
            val multiReader = MultiFormatReader()
            multiReader.setHints(hints)
            reader = multiReader
        }
    }

    // Maps SDK formats to ZXing formats for the hint list. UNKNOWN and any value without a branch
    // give null, which the caller skips.
    private fun getFormat(barcodeFormat: BarcodeFormat): com.google.zxing.BarcodeFormat? = when (barcodeFormat) {
        BarcodeFormat.AZTEC -> com.google.zxing.BarcodeFormat.AZTEC
        BarcodeFormat.CODABAR -> com.google.zxing.BarcodeFormat.CODABAR
        BarcodeFormat.CODE_39 -> com.google.zxing.BarcodeFormat.CODE_39
        BarcodeFormat.CODE_93 -> com.google.zxing.BarcodeFormat.CODE_93
        BarcodeFormat.CODE_128 -> com.google.zxing.BarcodeFormat.CODE_128
        BarcodeFormat.DATA_MATRIX -> com.google.zxing.BarcodeFormat.DATA_MATRIX
        BarcodeFormat.EAN_8 -> com.google.zxing.BarcodeFormat.EAN_8
        BarcodeFormat.EAN_13 -> com.google.zxing.BarcodeFormat.EAN_13
        BarcodeFormat.ITF -> com.google.zxing.BarcodeFormat.ITF
        BarcodeFormat.MAXICODE -> com.google.zxing.BarcodeFormat.MAXICODE
        BarcodeFormat.PDF_417 -> com.google.zxing.BarcodeFormat.PDF_417
        BarcodeFormat.QR_CODE -> com.google.zxing.BarcodeFormat.QR_CODE
        BarcodeFormat.RSS_14 -> com.google.zxing.BarcodeFormat.RSS_14
        BarcodeFormat.RSS_EXPANDED -> com.google.zxing.BarcodeFormat.RSS_EXPANDED
        BarcodeFormat.UPC_A -> com.google.zxing.BarcodeFormat.UPC_A
        BarcodeFormat.UPC_E -> com.google.zxing.BarcodeFormat.UPC_E
        BarcodeFormat.UPC_EAN_EXTENSION -> com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION
        else -> null
    }

    // Decodes the whole frame. It returns null when scanning is disabled or nothing is found, and
    // throws when the license is inactive. Exceptions other than the three caught below, from
    // rotation or ZXing, propagate to the caller.
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int): BarcodeScanningResult? {
        // compareAndSet(false, false) succeeds only when the flag is already false and leaves it
        // unchanged, so it works as a read of the disabled state.
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }
        var result: BarcodeScanningResult? = null

        try {
            val orientedData = YUVUtil.rotateYUV21Image(frameOrientation, data, width, height)
            // For orientations that are not a multiple of 180, the source takes height as its
            // width and width as its height. So a 640x480 frame at 90 is read as 480 wide and 640
            // high, while 0 and 180 keep 640x480. The crop covers the whole frame and no mirroring
            // is applied.
            val source = if (frameOrientation % 180 == 0) {
                    PlanarYUVLuminanceSource(
                        orientedData, width, height, 0, 0, width, height, false
                    )
                } else {
                    PlanarYUVLuminanceSource(
                        orientedData, height, width, 0, 0, height, width, false
                    )
                }

            // HybridBinarizer turns luminance into black and white by local thresholds before any
            // reader sees the image.
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

            // decodeWithState reuses the hints from setBarcodeFormatsFilter, while single-format
            // readers are called through plain decode with no hints.
            val zxingResult: Result = if (reader is MultiFormatReader) {
                (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                reader.decode(binaryBitmap)
            }

            result = BarcodeScanningResult(
                zxingResult.text,
                zxingResult.rawBytes,
                getCornerPoints(zxingResult.resultPoints),
                getAppFormat(zxingResult.barcodeFormat)
            )
        } catch (e: NotFoundException) {
            // These three ZXing exceptions mean no readable barcode in this frame. They are logged
            // and result stays null.
            logger.logException(e)
        } catch (e: FormatException) {
            logger.logException(e)
        } catch (e: ChecksumException) {
            logger.logException(e)
        } finally {
            // Runs after success and after failure, so per-decode reader state never carries into
            // the next frame.
            reader.reset()
        }

        return result

    }

    // Same pipeline as the full-frame overload, but ZXing reads only finderRect, taken in the
    // coordinates of the rotated frame.
    @Synchronized
    override fun decodeWithState(data: ByteArray, width: Int, height: Int, frameOrientation: Int, finderRect: Rect): BarcodeScanningResult? {
        if (barcodeScanEnabled.compareAndSet(false, false)) {
            return null
        }

        if (!sapManager.isLicenseActive) {
            throw RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.")
        }
        var result: BarcodeScanningResult? = null

        try {
            val orientedData = YUVUtil.rotateYUV21Image(frameOrientation, data, width, height)

            // finderRect must fit inside the rotated size, or PlanarYUVLuminanceSource throws
            // IllegalArgumentException, which is not caught here. For a 640x480 frame at
            // orientation 90, the rect must fit within 480 wide by 640 high. Result points are
            // then relative to the rect's top-left corner.
            val source = if (frameOrientation % 180 == 0) {
                    PlanarYUVLuminanceSource(
                        orientedData, width, height, finderRect.left, finderRect.top, finderRect.width(), finderRect.height(), false
                    )
                } else {
                    PlanarYUVLuminanceSource(
                        orientedData, height, width, finderRect.left, finderRect.top, finderRect.width(), finderRect.height(), false
                    )
                }

            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))

            val zxingResult: Result = if (reader is MultiFormatReader) {
                (reader as MultiFormatReader).decodeWithState(binaryBitmap)
            } else {
                reader.decode(binaryBitmap)
            }

            // Text, raw bytes, corner points and format are copied out of ZXing types so callers
            // never depend on ZXing classes.
            result = BarcodeScanningResult(
                zxingResult.text,
                zxingResult.rawBytes,
                getCornerPoints(zxingResult.resultPoints),
                getAppFormat(zxingResult.barcodeFormat)
            )
        } catch (e: NotFoundException) {
            logger.logException(e)
        } catch (e: FormatException) {
            logger.logException(e)
        } catch (e: ChecksumException) {
            logger.logException(e)
        } finally {
            reader.reset()
        }

        return result

    }

    // Copies ZXing points into the SDK type, keeping length, order and null entries so each index
    // matches what ZXing returned.
    private fun getCornerPoints(cornerPoints: Array<com.google.zxing.ResultPoint?>): Array<ResultPoint?> {
        val resultPoints = ArrayList<ResultPoint?>()
        for (point in cornerPoints) {
            if (point != null) {
                resultPoints.add(ResultPoint(point.x, point.y))
            } else {
                resultPoints.add(null)
            }
        }
        return resultPoints.toTypedArray()
    }

    // Reverse of getFormat; a null or unmatched ZXing format becomes UNKNOWN instead of failing.
    private fun getAppFormat(zxingBarcodeFormat: com.google.zxing.BarcodeFormat?): BarcodeFormat {
        if (zxingBarcodeFormat == null) {
            return BarcodeFormat.UNKNOWN
        }
        return when (zxingBarcodeFormat) {
            com.google.zxing.BarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
            com.google.zxing.BarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
            com.google.zxing.BarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
            com.google.zxing.BarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
            com.google.zxing.BarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
            com.google.zxing.BarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
            com.google.zxing.BarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
            com.google.zxing.BarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
            com.google.zxing.BarcodeFormat.ITF -> BarcodeFormat.ITF
            com.google.zxing.BarcodeFormat.MAXICODE -> BarcodeFormat.MAXICODE
            com.google.zxing.BarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
            com.google.zxing.BarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
            com.google.zxing.BarcodeFormat.RSS_14 -> BarcodeFormat.RSS_14
            com.google.zxing.BarcodeFormat.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
            com.google.zxing.BarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
            com.google.zxing.BarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
            com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION
            else -> BarcodeFormat.UNKNOWN
        }
    }

    // Picks a reader for exactly one format, which avoids trying the others on every frame.
    // UNKNOWN and unmatched values fall back to an unhinted MultiFormatReader.
    private fun reinitReader(barcodeFormat: BarcodeFormat) {
        when (barcodeFormat) {
            BarcodeFormat.UNKNOWN -> reader = MultiFormatReader()
            BarcodeFormat.AZTEC -> reader = AztecReader()
            BarcodeFormat.CODABAR -> reader = CodaBarReader()
            BarcodeFormat.CODE_39 -> reader = Code39Reader()
            BarcodeFormat.CODE_93 -> reader = Code93Reader()
            BarcodeFormat.CODE_128 -> reader = Code128Reader()
            BarcodeFormat.DATA_MATRIX -> reader = DataMatrixReader()
            BarcodeFormat.EAN_8 -> reader = EAN8Reader()
            BarcodeFormat.EAN_13 -> reader = EAN13Reader()
            BarcodeFormat.ITF -> reader = ITFReader()
            BarcodeFormat.MAXICODE -> reader = MaxiCodeReader()
            BarcodeFormat.PDF_417 -> reader = PDF417Reader()
            BarcodeFormat.QR_CODE -> reader = QRCodeReader()
            BarcodeFormat.RSS_14 -> reader = RSS14Reader()
            BarcodeFormat.RSS_EXPANDED -> reader = RSSExpandedReader()
            BarcodeFormat.UPC_A -> reader = UPCAReader()
            BarcodeFormat.UPC_E -> reader = UPCEReader()
            // Built with null hints, so it runs its default set of UPC and EAN readers.
            BarcodeFormat.UPC_EAN_EXTENSION -> reader = MultiFormatUPCEANReader(null)
            else -> reader = MultiFormatReader()
        }
    }


}
