/*
 * Builds a DialogMessage from a message code, with its title and body filled in and HTML links
 * added. The first letter of the code chooses cancel, normal or error message data. That data
 * names a dialog layout and a message text, and the text may name a phrase. getDialogMessage runs
 * this as an Rx Single. getLayoutAndText fetches and pairs the lookups. formatDialogLines fills
 * the placeholders, and linkifyMessage wraps the URL labels in anchors. getDialogMessage sets
 * packageRepository before getFaqUrl reads it, so the FAQ link's appVer depends on that call
 * order.
 */
package app.usecase

import android.content.Context
import app.repository.ErrorMessageProvider
import app.repository.MessageSource
import app.repository.PackageVersionProvider
import app.repository.PreferenceStore
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.message.DialogLayout
import com.lanretix.android.lismobookstore.data.message.MessageParamData
import com.lanretix.android.lismobookstore.data.message.MessagePhrase
import com.lanretix.android.lismobookstore.data.message.MessageText
import com.lanretix.android.lismobookstore.data.repositoryimplementation.GetMessageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.DialogMessage
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys

class DialogMessageUseCase {

    /**
     * Stays null until the first getDialogMessage call, because building it needs a Context. While
     * it is null, getFaqUrl writes an empty appVer.
     */
    private var packageRepository: PackageVersionProvider? = null
    /**
     * These three are referenced as objects rather than constructed, so every instance of this use
     * case shares them.
     */
    private val messageRepository: MessageSource = GetMessageRepositoryImpl
    private val resultCodeRepository: ErrorMessageProvider = ResultCodeRepositoryImpl
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

    fun getDialogMessage(
        context:Context,
        messageCode: String,
        param1: String?,
        param2: String?,
        apiCode: String?,
        resultCode: String?,
        screenId: String?,
        messageParamData: MessageParamData? = null
    ): Single<DialogMessage> {

        // Assigned on every call because getFaqUrl reads it for appVer. While it is null, appVer
        // is empty.
        packageRepository = PackageRepositoryImpl(context)

        LogUtils.logMessage("getDialogMessage : messageCode = $messageCode, param1 = $param1, param2 = $param2, apiCode = $apiCode, resultCode = $resultCode, screenId = $screenId")
        // The first character of the code selects the kind of message
        val messageFirstCharacter = messageCode.firstOrNull()
        // An empty messageCode has no first character and falls to the else branch. The Single
        // then fails with IllegalArgumentException rather than throwing at the call. For example,
        // "E001" goes to getErrorMessage.
        return when (messageFirstCharacter) {
            'C' -> {
                // The Triple is ordered layout, text, phrase, and DialogMessage takes them in
                // reverse: phrase (third), text (second), layout (first). The N and E branches do
                // the same.
                messageRepository.getCancelMessage(context ,messageCode)
                    .flatMap { messageData ->
                        getLayoutAndText(context,messageData.dialogCode, messageData.messageTextCode)
                            .map { dialogLayoutAndText ->
                                DialogMessage(
                                    messageData,
                                    dialogLayoutAndText.third,
                                    dialogLayoutAndText.second,
                                    dialogLayoutAndText.first
                                )
                            }
                    }
            }
            'N' -> {
                messageRepository.getNormalMessage(context, messageCode)
                    .flatMap { messageData ->
                        getLayoutAndText(context,messageData.dialogCode, messageData.messageTextCode)
                            .map { dialogLayoutAndText ->
                                DialogMessage(
                                    messageData,
                                    dialogLayoutAndText.third,
                                    dialogLayoutAndText.second,
                                    dialogLayoutAndText.first
                                )
                            }
                    }
            }
            'E' -> {
                messageRepository.getErrorMessage(context ,messageCode)
                    .flatMap { messageData ->
                        getLayoutAndText(context,messageData.dialogCode, messageData.messageTextCode)
                            .map { dialogLayoutAndText ->
                                DialogMessage(
                                    messageData,
                                    dialogLayoutAndText.third,
                                    dialogLayoutAndText.second,
                                    dialogLayoutAndText.first
                                )
                            }
                    }
            }
            else -> {
                Single.error<DialogMessage>(IllegalArgumentException("messageCode \"${messageCode}\" not match any message"))
            }


        }.map { dialogMessage ->
            val titleText =  dialogMessage.title?.replace("{0}", param1?: "")?.replace("{1}", param2?: "")
            // The title only gets {0} and {1} replaced, with an empty string for a null param.
            // Each body line comes back from formatDialogLines already as HTML, and the lines are
            // joined with "<br>". For example, lines ["A", "B"] give "A<br>B". A null textList
            // leaves messageText null.
            val messageText =  formatDialogLines(context,dialogMessage, param1, param2, apiCode, resultCode, screenId, messageParamData)?.joinToString("<br>")
            // The same DialogMessage instance is changed in place and passed on.
            dialogMessage.titleText = titleText
            dialogMessage.messageText = messageText
            return@map dialogMessage
        }


    }

    /**
     * Returns null when textList is null, and otherwise one HTML line for each textList entry.
     * Each of text1 to text4 is a list of lines that gets {0} and {1} replaced, then joined with
     * "\n" into its {textN} slot.
     */
    private fun formatDialogLines(
        context:Context,
        dialogMessage: DialogMessage,
        param1: String?,
        param2: String?,
        apiCode: String?,
        resultCode: String?,
        screenId: String?,
        messageParamData: MessageParamData?
    ): List<String>? {
        // A missing textN becomes an empty list, so its {textN} placeholder is replaced with an
        // empty string rather than left in the text.
        val text1Lines = dialogMessage.text1?.map { line ->
            line.replace("{0}", param1?: "").replace("{1}", param2?: "")
        }?: listOf()
        val text2Lines = dialogMessage.text2?.map { line ->
            line.replace("{0}", param1?: "").replace("{1}", param2?: "")
        }?: listOf()
        val text3Lines= dialogMessage.text3?.map { line ->
            line.replace("{0}", param1?: "").replace("{1}", param2?: "")
        }?: listOf()
        val text4Lines = dialogMessage.text4?.map { line ->
            line.replace("{0}", param1?: "").replace("{1}", param2?: "")
        }?: listOf()

        // All three URLs are built once per call, even when no line holds their labels. Each one
        // reads the magazine-member preference again.
        val urlStore = getTopUrl()
        val urlTerminal = getTerminalUrl()
        val urlFaq = getFaqUrl(
            dialogMessage.messageCode, screenId, apiCode, resultCode,
            messageParamData
        )

        return dialogMessage.textList?.map { line ->
            var message = line.replace("{text1}", text1Lines.joinToString("\n"))
            message = message.replace("{text2}", text2Lines.joinToString("\n"))
            message = message.replace("{text3}", text3Lines.joinToString("\n"))
            message = message.replace("{text4}", text4Lines.joinToString("\n"))
            linkifyMessage(context,message, urlStore, urlTerminal, urlFaq)
        }
    }
    
    /**
     * Null codes are looked up as "". The phrase is fetched only after the text has loaded, and
     * only when the text has a messagePhraseCode; otherwise the third element is null. zip fails
     * if either the layout lookup or the text lookup fails.
     */
    private fun getLayoutAndText(context: Context, dialogCode: String?, messageTextCode: String?): Single<Triple<DialogLayout.ContentsData, MessageText.ContentsData, MessagePhrase.ContentsData?>> {

        val dialogLayout = messageRepository.getDialogLayout(
            context,
            dialogCode?:""
        )

        val messageText = messageRepository.getMessageText(context, messageTextCode?:"")

        val textAndPhrase = messageText
            .flatMap { text ->
                text.messagePhraseCode?.let { phraseCode ->
                    messageRepository.getMessagePhrase(context, phraseCode)
                        .map { phrase -> Pair(text, phrase) }
                }?: Single.just(Pair(text, null))
            }

        return Single.zip(dialogLayout, textAndPhrase,{dialog, textWithPhrase ->
            Triple(dialog, textWithPhrase.first, textWithPhrase.second)
        })
    }


    /**
     * Each query piece starts with "&" and is added straight onto the FAQ URL from
     * resultCodeRepository. For example, messageCode "E001", apiCode "12" and resultCode "3" give
     * errorCode "E001-00000012-00000003". padStart never cuts longer codes, and a null apiCode
     * gives "E001--00000003".
     */
    private fun getFaqUrl(
        messageCode: String?,
        screenId: String?,
        apiCode: String?,
        resultCode: String?,
        messageParamData: MessageParamData? = null
    ): String {
        val isMagazineMember =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        val faqUrl =
            resultCodeRepository.getStoreUrl(ApiServiceEntity.URL_TYPE.FAQ, isMagazineMember)

        val appVersionName = packageRepository?.getPackageVersionName() ?: ""
        val appVersionStr = "&appVer=$appVersionName"
        val screenIdStr = "&screenId=${screenId ?: ""}"
        // messageParamData takes the place of all three codes, including messageCode, but only
        // when messageCode is not empty. An empty or null messageCode gives an empty errorCode
        // even if messageParamData is set.
        val errorCode = if (!messageCode.isNullOrEmpty()) {
            if (messageParamData == null) {
                val apiCodeStr = apiCode?.padStart(8, '0') ?: ""
                val resultCodeStr = (resultCode?.padStart(8,'0') ?: "")
                "$messageCode-$apiCodeStr-$resultCodeStr"
            } else {
                "${messageParamData.messageCode}-${messageParamData.apiCode.padStart(8, '0')}-${messageParamData.resultCode.padStart(8, '0')}"
            }
        } else {
            ""
        }
        LogUtils.logMessage("MessageListUseCase : getFaqUrl() faqUrl = $faqUrl$appVersionStr$screenIdStr&errorCode=$errorCode")
        return faqUrl + appVersionStr + screenIdStr + "&errorCode=" + errorCode
    }

    /**
     * Picks the TOP store URL for the user's membership state.
     */
    private fun getTopUrl(): String {
        val isMagazineMember =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        return resultCodeRepository.getStoreUrl(ApiServiceEntity.URL_TYPE.TOP, isMagazineMember)
    }

    /**
     * Same as getTopUrl but for the TERMINAL URL type.
     */
    private fun getTerminalUrl(): String {
        val isMagazineMember =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)
        return resultCodeRepository.getStoreUrl(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineMember)
    }

    /**
     * The labels come from string resources. Every place a label appears is wrapped in an anchor
     * to its URL, and the labels are handled in the order store, terminal, FAQ.
     */
    private fun linkifyMessage(context: Context,message: String, urlStore: String, urlTerminal: String, linkFaq: String): String {
        var linkifyMessage = message
        val textUrlStore = context.getString(R.string.url_store)
        val textUrlTerminal = context.getString(R.string.url_terminal)
        val textUrlFaq = context.getString(R.string.url_faq)
        if (message.contains(textUrlStore)) {
            linkifyMessage = linkifyMessage.replace(
                textUrlStore, "<a href=\"$urlStore\">$textUrlStore</a>"
            )
        }
        if (linkifyMessage.contains(textUrlTerminal)) {
            linkifyMessage = linkifyMessage.replace(
                textUrlTerminal, "<a href=\"$urlTerminal\">$textUrlTerminal</a>"
            )
        }
        if (linkifyMessage.contains(textUrlFaq)) {
            linkifyMessage = linkifyMessage.replace(
                textUrlFaq, "<a href=\"$linkFaq\">$textUrlFaq</a>"
            )
        }
        // Newlines are changed after linking, so the "\n" joins from formatDialogLines turn into
        // "<br>".
        linkifyMessage = linkifyMessage.replace(
            "\n", "<br>"
        )
        // Strip trailing line breaks
        while (linkifyMessage.endsWith("<br>")) {
            // The range 0..length-5 keeps all but the last four characters, so each pass removes
            // one "<br>". For example, "a<br><br>" (9 chars) becomes "a<br>" and then "a".
            linkifyMessage = linkifyMessage.substring(0..(linkifyMessage.length - 5))
        }
        return linkifyMessage
    }
}
