package app.usecase

import android.content.Context
import app.repository.FontRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FontRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * ビューアのフォントの用意
 *
 * The reader's two fonts are downloaded encrypted (ft1.o, ft2.o) and decrypted into the font
 * folder. prepareFonts checks them first: decrypted fonts give OK; downloaded ones are decrypted
 * (OK, or DECRYPT_ERROR when that fails); missing ones are downloaded, the listener hearing of the
 * start and the progress, and checked again (FontFileDownloadMapper).
 */
class FontDownload(
    private val context: Context,
    internal val fontFileRepository: FontRepository,
    internal val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    interface DownloadListener {
        fun onDownloadStarted()
        fun onProgress(currentByte: Int, totalByte: Int)
    }

    enum class DownloadResult {
        /** 復号済みのフォントがある */
        OK,

        /** フォントがまだダウンロードされていない */
        NOT_DOWNLOADED,

        /** ダウンロードしたフォントを復号できなかった */
        DECRYPT_ERROR
    }

    private val fontFiles = FontRepositoryImpl()

    fun prepareFonts(listener: DownloadListener): Single<DownloadResult> =
        checkFonts().flatMap { FontFileDownloadMapper(listener, this).invoke(it) }

    /** The check that follows a download. */
    internal val scheduler: Single<DownloadResult>
        get() = checkFonts()

    private fun checkFonts(): Single<DownloadResult> = Single.fromCallable {
        when {
            fontFiles.isDecryptFontExist(context) -> DownloadResult.OK
            !fontFiles.isDownloadFontExist(context) -> DownloadResult.NOT_DOWNLOADED
            fontFiles.decryptFont(context) -> DownloadResult.OK
            else -> DownloadResult.DECRYPT_ERROR
        }
    }
}
