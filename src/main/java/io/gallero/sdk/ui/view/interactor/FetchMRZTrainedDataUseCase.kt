package io.gallero.sdk.ui.view.interactor

import io.reactivex.Single

import net.syvodor.snap.blob.BlobFactory
import net.syvodor.snap.blob.BlobManager
import net.syvodor.snap.mrzscanner.MRZRecognizerScanner
import net.syvodor.snap.mrzscanner.MRZScanner

/**
 * Fetches the trained data the MRZ recognizer reads and hands out a scanner over it. The data is
 * the OCR data that BlobManager finds; the blob factory holds no MRZ blob.
 */
class FetchMRZTrainedDataUseCase(private val blobManager: BlobManager, blobFactory: BlobFactory) {

    /**
     * Fails when the trained data is missing.
     */
    fun fetch(): Single<MRZScanner> = Single.fromCallable<MRZScanner> { MRZRecognizerScanner(blobManager) }
}
