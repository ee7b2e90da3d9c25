/*
 * Converts DialogMessage to and from a JSON object with Moshi, one key for each constructor
 * parameter. fromJson matches each key to its position in options, reads the value through one of
 * three shared delegate adapters, and clears one bit in mask0 for every key it sees. If all 27
 * keys were present it calls the DialogMessage constructor directly. Otherwise it calls, by
 * reflection, a constructor that also takes the mask, so parameters whose keys were absent get
 * their declared defaults. toJson writes the same 27 keys in the same order, and the reflected
 * constructor is cached in a field shared across calls.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class DialogMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DialogMessage>() {
    /**
     * Key order is what fromJson relies on: selectName returns the position in this list, so index
     * 0 is messageCode and 26 is messageText, and both the when branches and the mask bits follow
     * the same positions. Inserting or reordering a name here means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageCode",
            "messageTextCode",
            "dialogCode",
            "messagePhraseCode",
            "showCheckBox",
            "isValidForAndroid",
            "isValidForIos",
            "textList",
            "title",
            "text1",
            "text2",
            "text3",
            "text4",
            "showProgress",
            "isShowTitle",
            "isButtonHorizontal",
            "button1",
            "button1Type",
            "isButton1Bold",
            "button2",
            "button2Type",
            "isButton2Bold",
            "button3",
            "button3Type",
            "isButton3Bold",
            "titleText",
            "messageText")

    /**
     * One String adapter is shared by all 13 string keys; the name passed is just the first
     * property that uses it.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "messageCode")

    /**
     * Uses the boxed Boolean type so a value can be null; it is shared by the nine boolean keys.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "showCheckBox")

    /**
     * Reads List<String> for the five list keys, textList and text1 through text4.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "textList")

    @Volatile
    private var cachedConstructor: Constructor<DialogMessage>? = null

    /**
     * Reads one JSON object into a new DialogMessage. Keys not in options are skipped, and if a
     * key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): DialogMessage {
        var messageCode: String? = null
        var messageTextCode: String? = null
        var dialogCode: String? = null
        var messagePhraseCode: String? = null
        var showCheckBox: Boolean? = null
        var isValidForAndroid: Boolean? = null
        var isValidForIos: Boolean? = null
        var textList: List<String>? = null
        var title: String? = null
        var text1: List<String>? = null
        var text2: List<String>? = null
        var text3: List<String>? = null
        var text4: List<String>? = null
        var showProgress: Boolean? = null
        var isShowTitle: Boolean? = null
        var isButtonHorizontal: Boolean? = null
        var button1: String? = null
        var button1Type: String? = null
        var isButton1Bold: Boolean? = null
        var button2: String? = null
        var button2Type: String? = null
        var isButton2Bold: Boolean? = null
        var button3: String? = null
        var button3Type: String? = null
        var isButton3Bold: Boolean? = null
        var titleText: String? = null
        var messageText: String? = null
        // mask0 starts with all 32 bits set. Bit n stands for options index n and is cleared when
        // that key is read, even if its value is JSON null. An explicit null is therefore passed
        // on as null rather than replaced by the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    messageCode = stringAdapter.fromJson(reader)
                    // Index 0 clears bit 0, and each later branch clears the next higher bit, up
                    // to bit 26 for messageText at index 26.
                    mask0 = mask0 and 0x000_0001.inv()
                }
                1 -> {
                    messageTextCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0002.inv()
                }
                2 -> {
                    dialogCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0004.inv()
                }
                3 -> {
                    messagePhraseCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0008.inv()
                }
                4 -> {
                    showCheckBox = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0010.inv()
                }
                5 -> {
                    isValidForAndroid = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0020.inv()
                }
                6 -> {
                    isValidForIos = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0040.inv()
                }
                7 -> {
                    textList = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0080.inv()
                }
                8 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0100.inv()
                }
                9 -> {
                    text1 = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0200.inv()
                }
                10 -> {
                    text2 = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0400.inv()
                }
                11 -> {
                    text3 = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_0800.inv()
                }
                12 -> {
                    text4 = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_1000.inv()
                }
                13 -> {
                    showProgress = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_2000.inv()
                }
                14 -> {
                    isShowTitle = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_4000.inv()
                }
                15 -> {
                    isButtonHorizontal = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_8000.inv()
                }
                16 -> {
                    button1 = stringAdapter.fromJson(reader)
                    // 0x000_10000 is 0x10000, bit 16. The underscores only group digits, so the
                    // change in grouping from here on does not break the one-bit-per-index
                    // sequence.
                    mask0 = mask0 and 0x000_10000.inv()
                }
                17 -> {
                    button1Type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_20000.inv()
                }
                18 -> {
                    isButton1Bold = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_40000.inv()
                }
                19 -> {
                    button2 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x000_80000.inv()
                }
                20 -> {
                    button2Type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x001_00000.inv()
                }
                21 -> {
                    isButton2Bold = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x002_00000.inv()
                }
                22 -> {
                    button3 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x004_00000.inv()
                }
                23 -> {
                    button3Type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x008_00000.inv()
                }
                24 -> {
                    isButton3Bold = booleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x010_00000.inv()
                }
                25 -> {
                    titleText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x020_00000.inv()
                }
                26 -> {
                    messageText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x040_00000.inv()
                }
                -1 -> {
                    // Index -1 means the name is not in options. skipName and skipValue discard
                    // both the name and its value, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xf800_0000 has only bits 27 to 31 set, the five bits no key uses. Equality therefore
        // means all 27 key bits were cleared, that is, every key appeared. Example: a body holding
        // only messageCode leaves mask0 at 0xFFFFFFFE, so the else branch runs.
        if (mask0 == 0xf800_0000L.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return DialogMessage(
                    messageCode = messageCode,
                    messageTextCode = messageTextCode,
                    dialogCode = dialogCode,
                    messagePhraseCode = messagePhraseCode,
                    showCheckBox = showCheckBox,
                    isValidForAndroid = isValidForAndroid,
                    isValidForIos = isValidForIos,
                    textList = textList,
                    title = title,
                    text1 = text1,
                    text2 = text2,
                    text3 = text3,
                    text4 = text4,
                    showProgress = showProgress,
                    isShowTitle = isShowTitle,
                    isButtonHorizontal = isButtonHorizontal,
                    button1 = button1,
                    button1Type = button1Type,
                    isButton1Bold = isButton1Bold,
                    button2 = button2,
                    button2Type = button2Type,
                    isButton2Bold = isButton2Bold,
                    button3 = button3,
                    button3Type = button3Type,
                    isButton3Bold = isButton3Bold,
                    titleText = titleText,
                    messageText = messageText
            )
        } else {
            // The parameter list is the 27 property types in constructor order, then an Int for
            // the mask, then the marker type. If this list does not match a declared constructor,
            // getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<DialogMessage> = this.cachedConstructor ?:
                    DialogMessage::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            List::class.java,
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            List::class.java,
                            List::class.java,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.cachedConstructor = it
                    }
            // Bits still set in mask0 tell the constructor which arguments to ignore and replace
            // with their defaults, and the trailing null fills the marker slot. In the
            // messageCode-only example, only messageCode's value is used and the other 26
            // parameters take their defaults.
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(
                   messageCode,
                   messageTextCode,
                   dialogCode,
                   messagePhraseCode,
                   showCheckBox,
                   isValidForAndroid,
                   isValidForIos,
                   textList,
                   title,
                   text1,
                   text2,
                   text3,
                   text4,
                   showProgress,
                   isShowTitle,
                   isButtonHorizontal,
                   button1,
                   button1Type,
                   isButton1Bold,
                   button2,
                   button2Type,
                   isButton2Bold,
                   button3,
                   button3Type,
                   isButton3Bold,
                   titleText,
                   messageText,
                   mask0,
                   null
            )
        }
    }

    /**
     * Calls writer.name for all 27 keys in options order, whatever each value is; how a null
     * property value comes out is left to the delegate adapter and the writer. A null
     * DialogMessage throws NullPointerException, and nullSafe() is the wrapper to use for nullable
     * values.
     */
    override fun toJson(writer: JsonWriter, value_: DialogMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messageCode")
        stringAdapter.toJson(writer, value_.messageCode)
        writer.name("messageTextCode")
        stringAdapter.toJson(writer, value_.messageTextCode)
        writer.name("dialogCode")
        stringAdapter.toJson(writer, value_.dialogCode)
        writer.name("messagePhraseCode")
        stringAdapter.toJson(writer, value_.messagePhraseCode)
        writer.name("showCheckBox")
        booleanAdapter.toJson(writer, value_.showCheckBox)
        writer.name("isValidForAndroid")
        booleanAdapter.toJson(writer, value_.isValidForAndroid)
        writer.name("isValidForIos")
        booleanAdapter.toJson(writer, value_.isValidForIos)
        writer.name("textList")
        listOfStringAdapter.toJson(writer, value_.textList)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("text1")
        listOfStringAdapter.toJson(writer, value_.text1)
        writer.name("text2")
        listOfStringAdapter.toJson(writer, value_.text2)
        writer.name("text3")
        listOfStringAdapter.toJson(writer, value_.text3)
        writer.name("text4")
        listOfStringAdapter.toJson(writer, value_.text4)
        writer.name("showProgress")
        booleanAdapter.toJson(writer, value_.showProgress)
        writer.name("isShowTitle")
        booleanAdapter.toJson(writer, value_.isShowTitle)
        writer.name("isButtonHorizontal")
        booleanAdapter.toJson(writer, value_.isButtonHorizontal)
        writer.name("button1")
        stringAdapter.toJson(writer, value_.button1)
        writer.name("button1Type")
        stringAdapter.toJson(writer, value_.button1Type)
        writer.name("isButton1Bold")
        booleanAdapter.toJson(writer, value_.isButton1Bold)
        writer.name("button2")
        stringAdapter.toJson(writer, value_.button2)
        writer.name("button2Type")
        stringAdapter.toJson(writer, value_.button2Type)
        writer.name("isButton2Bold")
        booleanAdapter.toJson(writer, value_.isButton2Bold)
        writer.name("button3")
        stringAdapter.toJson(writer, value_.button3)
        writer.name("button3Type")
        stringAdapter.toJson(writer, value_.button3Type)
        writer.name("isButton3Bold")
        booleanAdapter.toJson(writer, value_.isButton3Bold)
        writer.name("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.name("messageText")
        stringAdapter.toJson(writer, value_.messageText)
        writer.endObject()
    }

    /**
     * Returns "GeneratedJsonAdapter(DialogMessage)". The 35 passed to buildString is only the
     * builder's starting capacity, and it matches that length: 21 + 13 + 1 characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(")
        append("DialogMessage")
        append(')')
    }
}
