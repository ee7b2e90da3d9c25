package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.fontdecrypter.FontDecrypter
import io.reactivex.rxjava3.core.Completable
import app.repository.FontRepository
import app.repository.PerformanceTracer
import app.usecase.FontDownload
import app.util.LogUtils
import java.io.File

/**
 * Implementation of [FontRepository]
 * [FontRepository] for decrypting font file and downloading font file
 */
object FontDecrypterRepositoryImpl : BaseApiRepository(), FontRepository {

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    private const val DECRYPTER_RESULT_SUCCESS = 0

    /**
     * Decrypt font file.
     *
     * @param fontFile font file path
     * @param savePath save decrypted file
     *
     * @return Boolean true if it succeeded in decoding the font, otherwise false
     */
    override fun decryptFontFile(fontFile: File, savePath: String): Boolean {
        // A missing input file returns false before any decrypter is created.
        if (!fontFile.exists()) {
            return false
        }
        // Exceptions from building the decrypter or decrypting are logged and turned into false,
        // so callers only ever see a Boolean.
        try {
            val decrypter = performanceMonitoringRepository.setMonitor(
                "FontDecrypter.constructor"
            ) {
                FontDecrypter()
            }
            return performanceMonitoringRepository.setMonitor(
                "FontDecrypter.decryptFont"
            ) {
                // Only a result code of 0 counts as success; any other code gives false.
                decrypter.decryptText(fontFile.absolutePath, savePath)
            }.toInt() == DECRYPTER_RESULT_SUCCESS
        } catch (e: Exception) {
            // decryptText error
            LogUtils.printError(e)
            return false
        }
    }

    /**
     * A method for downloading the support font file.
     *
     * @param listener FontDownload.DownloadListener
     * @return Completable.
     */
    override fun downloadFontFile(
        listener: FontDownload.DownloadListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        // Forwards byte counts unchanged, so FontDownload's listener does not depend on
        // ApiServiceEntity.
        val fontProgressListener: ApiServiceEntity.GetFontProgressListener =
            object : ApiServiceEntity.GetFontProgressListener {
                override fun onProgress(currentByte: Int, totalByte: Int) {
                    listener.onProgress(currentByte, totalByte)
                }
            }

        // With no api instance, a Completable built from a bare Throwable is returned, so the result is
        // never null.
        return api?.getFontFile(fontProgressListener, firebaseParam)
            ?: Completable.error(Throwable())
    }
}
