/*
 * Downloads one of two font files per call and reports combined progress: the first font URL
 * writes the first file and fills 0–40 %, and any other URL writes the second file and fills
 * 40–100 %. Two calls are expected against the same processedCount, downloadedCount and emitter.
 * Whichever call finishes second decides whether the shared emitter completes or errors. A
 * successful copy, a failed copy and a failed request all advance processedCount, but only a
 * finished copy advances downloadedCount.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FontRepositoryImpl
import io.reactivex.rxjava3.core.CompletableEmitter
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * The counters are passed by reference, so both downloads update one shared tally.
 */
internal class FontFileDownloadHandler(
    private val repository: ServerApiRepositoryImpl,
    private val progressListener: ApiServiceEntity.GetFontProgressListener?,
    private val processedCount: Ref.IntRef,
    private val downloadedCount: Ref.IntRef,
    private val emitter: CompletableEmitter,
) : (String) -> Unit {

    override fun invoke(url: String) {
        val file = if (url == repository.uriRepository.getFontDownload1Uri()) {
            FontRepositoryImpl().getCryptFontFile1(repository.context)
        } else {
            FontRepositoryImpl().getCryptFontFile2(repository.context)
        }
        // This is the share of overall progress that this file may fill: 0.4 for the first font
        // and 0.6 for the second.
        val ratio = if (url == repository.uriRepository.getFontDownload1Uri()) {
            0.4F
        } else {
            0.6F
        }
        repository.getBinaryFile(url).subscribe(
            { response ->
                val fileSize = response.contentLength()
                response.byteStream().use { input ->

                    val copied = try {
                        FileOutputStream(file).use { output ->

                            val tempData = ByteArray(1024)
                            var total = 0F
                            var count: Int
                            // the first font fills 0-40 % of the overall progress, the second one 40-100 %
                            val fontPointProgress =
                                if (url == repository.uriRepository.getFontDownload1Uri()) {
                                    0
                                } else {
                                    40
                                }
                            // read returns -1 at end of stream; otherwise count holds the bytes
                            // just read, at most 1024.
                            while (input.read(tempData).also { count = it } != -1) {
                                output.write(tempData, 0, count)
                                progressListener?.run {
                                    total += count
                                    // For the second font at 500 of 1000 bytes, 0.5 × 100 × 0.6
                                    // gives 30, so onProgress receives 40 + 30 = 70. The first
                                    // font, fully read, gives 0 + 40.
                                    val progressPoint =
                                        ((total / fileSize.toFloat()) * 100F * ratio).toInt()
                                    onProgress(100, fontPointProgress + progressPoint)
                                }
                            }

                            output.flush()
                            output.close()
                        }
                        true
                    } catch (e: IOException) {
                        false
                    }

                    processedCount.element += 1
                    if (copied) downloadedCount.element += 1
                    // Processed counts successes and failures; only two successes reach
                    // emitter.onComplete(), and one failure among two gives the error.
                    if (processedCount.element >= 2) {
                        if (downloadedCount.element >= 2) {
                            emitter.onComplete()
                        } else {
                            emitter.onError(Throwable("failed to download font file"))
                        }
                    }
                }
            }
        ) {
            // A failed request counts as processed but never as downloaded. If it finishes first,
            // the other call later sees fewer than two downloads and sends the error.
            processedCount.element += 1
            if (processedCount.element >= 2) {
                emitter.onError(Throwable("failed to download font file"))
            }
        }
    }
}
