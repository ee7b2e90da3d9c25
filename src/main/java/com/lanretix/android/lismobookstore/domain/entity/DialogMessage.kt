/*
 * Merges the separately loaded pieces of a dialog into one flat, nullable record: the message
 * entry with its codes and platform flags, the phrase list, the text block with title and text
 * lines, and the layout with title visibility and button settings. Three secondary constructors
 * each take one kind of message entry (normal, cancel or error) plus the same three companion
 * pieces. Each constructor copies fields one by one and does not check that the pieces belong
 * together. Any missing piece simply leaves its fields null.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.lanretix.android.lismobookstore.data.message.CancelMessage
import com.lanretix.android.lismobookstore.data.message.DialogLayout
import com.lanretix.android.lismobookstore.data.message.ErrorMessage
import com.lanretix.android.lismobookstore.data.message.MessagePhrase
import com.lanretix.android.lismobookstore.data.message.MessageText
import com.lanretix.android.lismobookstore.data.message.NormalMessage
import com.squareup.moshi.JsonClass

/**
 * Moshi generates a JSON adapter for the primary constructor, so every property can be read from
 * or written to JSON directly. Every property defaults to null, so absent keys decode to null
 * rather than failing. titleText and messageText are the only mutable properties, and no
 * constructor here fills them, so they stay null until a caller assigns them after construction.
 */
@JsonClass(generateAdapter = true)
data class DialogMessage(
    val messageCode: String? = null,
    val messageTextCode: String? = null,
    val dialogCode: String? = null,
    val messagePhraseCode: String? = null,
    val showCheckBox: Boolean? = null,
    val isValidForAndroid: Boolean? = null,
    val isValidForIos: Boolean? = null,
    val textList: List<String>? = null,
    val title: String? = null,
    val text1: List<String>? = null,
    val text2: List<String>? = null,
    val text3: List<String>? = null,
    val text4: List<String>? = null,
    val showProgress: Boolean? = null,
    val isShowTitle: Boolean? = null,
    val isButtonHorizontal: Boolean? = null,
    val button1: String? = null,
    val button1Type: String? = null,
    val isButton1Bold: Boolean? = null,
    val button2: String? = null,
    val button2Type: String? = null,
    val isButton2Bold: Boolean? = null,
    val button3: String? = null,
    val button3Type: String? = null,
    val isButton3Bold: Boolean? = null,
    var titleText: String? = null,
    var messageText: String? = null
) {
    /**
     * Builds a dialog from a normal message. messagePhraseCode comes from the text block, not from
     * the message entry, so it is null whenever messageText is null, even if normalMessage is
     * present. This is the only constructor that copies showCheckBox. For example, passing only a
     * layout yields button settings with all codes and texts null. A bare null literal as the
     * first argument matches all three constructors and will not compile, so callers must pass a
     * typed value.
     */
    constructor(
        normalMessage: NormalMessage.ContentsData?,
        messagePhrase: MessagePhrase.ContentsData?,
        messageText: MessageText.ContentsData?,
        dialogLayout: DialogLayout.ContentsData?
    ) : this(
        messageCode = normalMessage?.messageCode,
        messageTextCode = normalMessage?.messageTextCode,
        dialogCode = normalMessage?.dialogCode,
        messagePhraseCode = messageText?.messagePhraseCode,
        showCheckBox = normalMessage?.showCheckBox,

        isValidForAndroid = normalMessage?.isValidForAndroid,
        isValidForIos = normalMessage?.isValidForIos,

        textList = messagePhrase?.text,

        title = messageText?.title,
        text1 = messageText?.text1,
        text2 = messageText?.text2,
        text3 = messageText?.text3,
        text4 = messageText?.text4,
        showProgress = messageText?.showProgress,

        isShowTitle = dialogLayout?.isShowTitle,

        isButtonHorizontal = dialogLayout?.isButtonHorizontal,

        button1 = dialogLayout?.button1,
        button1Type = dialogLayout?.button1Type,
        isButton1Bold = dialogLayout?.isButton1Bold,

        button2 = dialogLayout?.button2,
        button2Type = dialogLayout?.button2Type,
        isButton2Bold = dialogLayout?.isButton2Bold,

        button3 = dialogLayout?.button3,
        button3Type = dialogLayout?.button3Type,
        isButton3Bold = dialogLayout?.isButton3Bold
    )
    /**
     * Builds a dialog from a cancel message with the same mapping as the normal-message
     * constructor, except that showCheckBox is not passed and keeps its default of null. Code that
     * reads showCheckBox as false when it is null will therefore never show a check box for cancel
     * dialogs.
     */
    constructor(
        cancelMessage: CancelMessage.ContentsData?,
        messagePhrase: MessagePhrase.ContentsData?,
        messageText: MessageText.ContentsData?,
        dialogLayout: DialogLayout.ContentsData?
    ) : this(
        messageCode = cancelMessage?.messageCode,
        messageTextCode = cancelMessage?.messageTextCode,
        dialogCode = cancelMessage?.dialogCode,
        messagePhraseCode = messageText?.messagePhraseCode,

        isValidForAndroid = cancelMessage?.isValidForAndroid,
        isValidForIos = cancelMessage?.isValidForIos,

        textList = messagePhrase?.text,

        title = messageText?.title,
        text1 = messageText?.text1,
        text2 = messageText?.text2,
        text3 = messageText?.text3,
        text4 = messageText?.text4,
        showProgress = messageText?.showProgress,

        isShowTitle = dialogLayout?.isShowTitle,

        isButtonHorizontal = dialogLayout?.isButtonHorizontal,

        button1 = dialogLayout?.button1,
        button1Type = dialogLayout?.button1Type,
        isButton1Bold = dialogLayout?.isButton1Bold,

        button2 = dialogLayout?.button2,
        button2Type = dialogLayout?.button2Type,
        isButton2Bold = dialogLayout?.isButton2Bold,

        button3 = dialogLayout?.button3,
        button3Type = dialogLayout?.button3Type,
        isButton3Bold = dialogLayout?.isButton3Bold
    )
    /**
     * Builds a dialog from an error message with the same mapping as the cancel-message
     * constructor. showCheckBox again stays null, and messagePhraseCode still comes from the text
     * block rather than from errorMessage.
     */
    constructor(
        errorMessage: ErrorMessage.ContentsData?,
        messagePhrase: MessagePhrase.ContentsData?,
        messageText: MessageText.ContentsData?,
        dialogLayout: DialogLayout.ContentsData?
    ) : this(
        messageCode = errorMessage?.messageCode,
        messageTextCode = errorMessage?.messageTextCode,
        dialogCode = errorMessage?.dialogCode,
        messagePhraseCode = messageText?.messagePhraseCode,

        isValidForAndroid = errorMessage?.isValidForAndroid,
        isValidForIos = errorMessage?.isValidForIos,

        textList = messagePhrase?.text,

        title = messageText?.title,
        text1 = messageText?.text1,
        text2 = messageText?.text2,
        text3 = messageText?.text3,
        text4 = messageText?.text4,
        showProgress = messageText?.showProgress,

        isShowTitle = dialogLayout?.isShowTitle,

        isButtonHorizontal = dialogLayout?.isButtonHorizontal,

        button1 = dialogLayout?.button1,
        button1Type = dialogLayout?.button1Type,
        isButton1Bold = dialogLayout?.isButton1Bold,

        button2 = dialogLayout?.button2,
        button2Type = dialogLayout?.button2Type,
        isButton2Bold = dialogLayout?.isButton2Bold,

        button3 = dialogLayout?.button3,
        button3Type = dialogLayout?.button3Type,
        isButton3Bold = dialogLayout?.isButton3Bold
    )

}
