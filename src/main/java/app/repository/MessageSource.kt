package app.repository

import android.content.Context
import com.lanretix.android.lismobookstore.data.message.CancelMessage
import com.lanretix.android.lismobookstore.data.message.DialogLayout
import com.lanretix.android.lismobookstore.data.message.ErrorMessage
import com.lanretix.android.lismobookstore.data.message.MessagePhrase
import com.lanretix.android.lismobookstore.data.message.MessageText
import com.lanretix.android.lismobookstore.data.message.NormalMessage
import io.reactivex.rxjava3.core.Single

/**
 * Each lookup takes a Context and a code string and returns the matching record wrapped in Single.
 * The six methods differ only in which kind of message, or the dialog layout, the code selects.
 */
interface MessageSource {
    /**
     * メッセージフレーズ
     * @param context アプリケーションのコンテキスト
     * @param messagePhraseCode メッセージフレーズコード
     * @return 該当レコード
     */
    fun getMessagePhrase(context: Context, messagePhraseCode: String): Single<MessagePhrase.ContentsData>

    /**
     * 任意のメッセージテキスト
     * @param context アプリケーションのコンテキスト
     * @param messageTextCode 任意のメッセージテキストコード
     * @return 該当レコード
     */
    fun getMessageText(context: Context, messageTextCode: String): Single<MessageText.ContentsData>

    /**
     * エラーメッセージ
     * @param context アプリケーションのコンテキスト
     * @param messageCode エラーメッセージコード
     * @return 該当レコード
     */
    fun getErrorMessage(context: Context, messageCode: String): Single<ErrorMessage.ContentsData>

    /**
     * 通常メッセージ
     * @param context アプリケーションのコンテキスト
     * @param messageCode 通常メッセージコード
     * @return 該当レコード
     */
    fun getNormalMessage(context: Context, messageCode: String): Single<NormalMessage.ContentsData>

    /**
     * 処理中キャンセルダイアログ
     * @param context アプリケーションのコンテキスト
     * @param messageCode 処理中キャンセルダイアログメッセージコード
     * @return 該当レコード
     */
    fun getCancelMessage(context: Context, messageCode: String): Single<CancelMessage.ContentsData>

    /**
     * ダイアログレイアウト
     * @param context アプリケーションのコンテキスト
     * @param dialogCode ダイアログコード
     * @return 該当レコード
     */
    fun getDialogLayout(context: Context, dialogCode: String): Single<DialogLayout.ContentsData>
}
