/*
 * Manages a font folder under the app's data directory. It checks for two encrypted font files
 * there, turns them into two .otf files through a native decrypter, and can delete those outputs
 * or copy two XML files from assets into the same folder. Every path is built through
 * getFontFolder, which creates the folder on demand. Decryption is strictly ordered: the second
 * file is tried only after the first returns 0, and each native call is timed through the
 * performance monitor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.content.Context
import app.repository.PerformanceMonitoringRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

class FontRepositoryImpl {

    private val performanceMonitoringRepository: PerformanceMonitoringRepository = PerformanceMonitoringRepositoryImpl

    /**
     * Streams the asset at folderName/fileName into a file of the same name in destFolder, 1024
     * bytes at a time, overwriting any existing file; use closes both streams even when a read or
     * write throws, and IOException reaches the caller.
     */
    private fun copyAssets(context: Context, folderName: String, fileName: String, destFolder: File) {

        context.assets.open("${folderName}/${fileName}").use { fileIn ->
            FileOutputStream(File(destFolder, fileName)).use { fileOut ->

                val buffer = ByteArray(1024)
                while (true) {
                    val read = fileIn.read(buffer)
                    // read returns -1 only at end of stream, so a short read is written out and
                    // the loop continues.
                    if (-1 == read) {
                        break
                    }
                    fileOut.write(buffer, 0, read)
                }
            }
        }
    }

    /**
     * Returns true only when both native calls return 0. If either encrypted input is missing it
     * returns false without decrypting anything; if the first call gives 0 and the second gives 1,
     * control falls through to the final false while the first .otf stays on disk.
     */
    fun decryptFont(context: Context): Boolean {

        val ft1File = getCryptFontFile1(context)
        val ft2File = getCryptFontFile2(context)

        if (!ft1File.exists() || !ft2File.exists()) {
            return false
        }

        // Declared var because the same pair is reused for the second font.
        var srcFontPath = ft1File.absolutePath
        var dstFontPath = getFontFolder(context).absolutePath + File.separator + "KBP-TsukuGoPr6N-M.otf"

        // 復号の処理
        performanceMonitoringRepository.setMonitor("FontDecrypter.constructor") { FontDecrypter() }.let { fontDecrypter ->
            performanceMonitoringRepository.setMonitor("FontDecrypter.decryptFont") { fontDecrypter.decryptFont(srcFontPath, dstFontPath) }.let { result ->
                // 復号成功の場合
                if (result == 0) {
                    srcFontPath = ft2File.absolutePath
                    dstFontPath = getFontFolder(context).absolutePath + File.separator + "KBP-TsukuMinPr6N-RB.otf"

                    // 復号の処理
                    performanceMonitoringRepository.setMonitor("FontDecrypter.decryptFont") { fontDecrypter.decryptFont(srcFontPath, dstFontPath) }.let { result ->
                        // 復号成功の場合
                        if (result == 0) {
                            return true
                        }
                    }

                } else {
                    return false
                }
            }
        }

        return false
    }

    /**
     * Deletes only the decrypted outputs and leaves ft1.o and ft2.o, so decryptFont can run again;
     * delete failures are ignored.
     */
    fun deleteDecryptFont(context: Context) {
        val pFontFile1 = File(getFontFolder(context), "KBP-TsukuGoPr6N-M.otf")
        val pFontFile2 = File(getFontFolder(context), "KBP-TsukuMinPr6N-RB.otf")

        if (pFontFile1.exists()) {
            pFontFile1.delete()
        }
        if (pFontFile2.exists()) {
            pFontFile2.delete()
        }
    }

    fun getCryptFontFile1(context: Context) = File(getFontFolder(context), "ft1.o")
    fun getCryptFontFile2(context: Context) = File(getFontFolder(context), "ft2.o")

    /**
     * Every path helper calls this, so even an existence check creates the directory; the mkdirs
     * result is not checked.
     */
    fun getFontFolder(context: Context): File {
        return File(context.applicationInfo.dataDir + "/LISMO/ft/") .apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    fun isDecryptFontExist(context: Context): Boolean {
        val pFontFile1 = File(getFontFolder(context), "KBP-TsukuGoPr6N-M.otf")
        val pFontFile2 = File(getFontFolder(context), "KBP-TsukuMinPr6N-RB.otf")
        return pFontFile1.exists() && pFontFile2.exists()
    }

    fun isDownloadFontExist(context: Context): Boolean {
        val pFontFile1 = getCryptFontFile1(context)
        val pFontFile2 = getCryptFontFile2(context)
        return pFontFile1.exists() && pFontFile2.exists()
    }

    /**
     * An IOException is logged and swallowed; if the first copy fails, the second is not
     * attempted.
     */
    fun setupFontXml(context: Context) {
        try {
            // fonts.xmlをコピー
            copyAssets(context, "fonts", "fonts.xml", getFontFolder(context))

            // app_lfonts.xmlをコピー
            copyAssets(context, "fonts", "app_lfonts.xml", getFontFolder(context))
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    /**
     * The companion init loads the native library when this class is first initialized, before
     * decrypt can be called; a missing library throws UnsatisfiedLinkError there.
     */
    class FontDecrypter {
        external fun decrypt(src: String, dst: String): Int

        /**
         * Passes the native result through unchanged; decryptFont treats only 0 as success.
         */
        fun decryptFont(srcPath: String, dstPath: String): Int {
            return decrypt(srcPath, dstPath)
        }

        companion object {
            init {
                System.loadLibrary("font-decrypter")
            }
        }
    }
}
