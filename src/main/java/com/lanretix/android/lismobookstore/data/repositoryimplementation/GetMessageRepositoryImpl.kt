/*
 * Looks up message, dialog, text and phrase entries by code in JSON files under the app's assets.
 * Each public method wraps the same steps in a Single: getJsonData reads and parses one asset file
 * into its wrapper class, then the method searches that wrapper's list for the requested code. A
 * file with empty content makes the Single fail. A missing list or an unmatched code instead
 * succeeds with a ContentsData whose fields are all null, so callers must check the fields rather
 * than rely on an error. The object holds no state, so every subscription reads and parses the
 * file again.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.content.Context
import app.repository.MessageSource
import com.lanretix.android.lismobookstore.data.message.CancelMessage
import com.lanretix.android.lismobookstore.data.message.DialogLayout
import com.lanretix.android.lismobookstore.data.message.ErrorMessage
import com.lanretix.android.lismobookstore.data.message.MessagePhrase
import com.lanretix.android.lismobookstore.data.message.MessageText
import com.lanretix.android.lismobookstore.data.message.NormalMessage
import io.reactivex.rxjava3.core.Single
import com.google.gson.Gson

/**
 * MessageDataをjsonから取得する処理を実装するクラス
 */
internal object GetMessageRepositoryImpl : MessageSource {

    /**
     * Every asset path below is built on this prefix, so all message files must sit in the same
     * assets subfolder.
     */
    private const val MESSAGE_JSON_PARENT_PATH = "message/"

    /** ダイアログメッセージ一覧JSONファイルパス */
    private const val DIALOG_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}dialog.json"

    /** 通常メッセージ一覧JSONファイルパス */
    private const val NORMAL_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}normalMessage.json"

    /** テキスト一覧JSONファイルパス */
    private const val TEXT_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}text.json"

    /** フレーズ一覧JSONファイルパス */
    private const val PHRASE_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}phrase.json"

    /** エラーメッセージ一覧JSONファイルパス */
    private const val ERROR_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}errorMessage.json"

    /** キャンセルメッセージ一覧JSONファイルパス */
    private const val CANCEL_MESSAGE_JSON_PATH = "${MESSAGE_JSON_PARENT_PATH}cancelMessage.json"

    override fun getDialogLayout(
        context: Context,
        dialogCode: String
    ): Single<DialogLayout.ContentsData> {
        // The lambda runs on each subscription, on whatever scheduler the caller subscribes on.
        // Single.create sends any exception thrown inside it, such as the IOException from a
        // missing asset, to onError.
        return Single.create { emitter ->
            val jsonData = getJsonData(context, DialogLayout::class.java, DIALOG_MESSAGE_JSON_PATH)
            // Null comes from getJsonData only when the file is empty. A missing file fails
            // through the exception path instead of this message.
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // If two entries share a code, find returns the first one. A null dialog list or
                // no match yields the twelve-null placeholder, not an error.
                val data = jsonData.dialog?.find {
                    it.dialogCode == dialogCode
                } ?: DialogLayout.ContentsData(null, null, null, null, null, null, null, null, null, null, null, null)
                emitter.onSuccess(data)
            }
        }
    }

    override fun getNormalMessage(
        context: Context,
        messageCode: String
    ): Single<NormalMessage.ContentsData> {
        return Single.create { emitter ->
            val jsonData =
                getJsonData(context, NormalMessage::class.java, NORMAL_MESSAGE_JSON_PATH)
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // An entry matches only when isValidForAndroid is exactly true, because null and
                // false both fail. For example, with ("A", false) listed before ("A", true), code
                // "A" returns the second entry.
                val data = jsonData.normalMessage?.find {
                    it.messageCode == messageCode && it.isValidForAndroid == true
                } ?: NormalMessage.ContentsData(null, null, null, null, null, null)

                emitter.onSuccess(data)
            }
        }
    }

    override fun getMessageText(
        context: Context,
        messageTextCode: String
    ): Single<MessageText.ContentsData> {
        return Single.create { emitter ->
            val jsonData =
                getJsonData(context, MessageText::class.java, TEXT_MESSAGE_JSON_PATH)
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // Matches on the code alone, with no platform flag. A missing list or code gives
                // the eight-null placeholder.
                val data = jsonData.text?.find {
                    it.messageTextCode == messageTextCode
                } ?: MessageText.ContentsData(null, null, null, null, null, null, null, null)

                emitter.onSuccess(data)
            }
        }
    }

    override fun getMessagePhrase(
        context: Context,
        messagePhraseCode: String
    ): Single<MessagePhrase.ContentsData> {
        return Single.create { emitter ->
            val jsonData =
                getJsonData(context, MessagePhrase::class.java, PHRASE_MESSAGE_JSON_PATH)
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // Uses the same first-match and fallback rule as the other lookups, with a
                // two-field placeholder.
                val data = jsonData.phrase?.find {
                    it.messagePhraseCode == messagePhraseCode
                } ?: MessagePhrase.ContentsData(null, null)

                emitter.onSuccess(data)
            }
        }
    }

    override fun getErrorMessage(
        context: Context,
        messageCode: String
    ): Single<ErrorMessage.ContentsData> {
        return Single.create { emitter ->
            val jsonData =
                getJsonData(context, ErrorMessage::class.java, ERROR_MESSAGE_JSON_PATH)
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // Needs isValidForAndroid == true, just as getNormalMessage does. The fallback has
                // five null fields.
                val data = jsonData.errorMessage?.find {
                    it.messageCode == messageCode && it.isValidForAndroid == true
                } ?: ErrorMessage.ContentsData(null, null, null, null, null)
                emitter.onSuccess(data)
            }
        }
    }

    override fun getCancelMessage(
        context: Context,
        messageCode: String
    ): Single<CancelMessage.ContentsData> {
        return Single.create { emitter ->
            val jsonData =
                getJsonData(context, CancelMessage::class.java, CANCEL_MESSAGE_JSON_PATH)
            if (jsonData == null) {
                emitter.onError(Throwable("File is not found"))
            } else {
                // Needs the code to match and isValidForAndroid to be exactly true. When nothing
                // matches, it emits a five-null placeholder.
                val data = jsonData.cancelMessage?.find {
                    it.messageCode == messageCode && it.isValidForAndroid == true
                } ?: CancelMessage.ContentsData(null, null, null, null, null)

                emitter.onSuccess(data)
            }
        }
    }

    /**
     * Reads the whole asset into a byte array sized by available(), decodes it with the platform
     * default charset and maps it with Gson onto jsonDataClass. use closes the stream even when
     * parsing throws.
     */
    private fun <T> getJsonData(
        context: Context,
        jsonDataClass: Class<T>,
        assetFilePath: String
    ): T? {
        context.assets.open(assetFilePath).use { inputStream ->
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            val json = String(buffer)

            // An empty file returns null, which every caller turns into the "File is not found"
            // error.
            if (json.isEmpty()) return null
            // A new Gson is made on each call. Malformed JSON throws here and reaches the caller's
            // onError through Single.create.
            return Gson().fromJson(
                json,
                jsonDataClass
            )
        }
    }
}
