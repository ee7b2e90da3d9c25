package app.repository

import app.usecase.FontDownload
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import java.io.File

/**
 * [フォント情報に対するRepository]
 */
interface FontRepository {

    /**
     * フォントファイルダウンロードメソッド
     * @param listener ダウンロードのリスナー
     * @param firebaseParam Firebaseパラメーター格納用インスタンス
     */
    fun downloadFontFile(listener: FontDownload.DownloadListener, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable

    /**
     * フォントファイルを復号する
     * @param fontFile フォントファイル
     * @param savePath 復号したファイルを保存するパス
     */
    fun decryptFontFile(fontFile: File, savePath: String): Boolean
}
