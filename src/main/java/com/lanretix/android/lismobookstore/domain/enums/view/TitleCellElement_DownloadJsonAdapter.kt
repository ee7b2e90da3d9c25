/*
 * Converts TitleCellElement.Download to and from a JSON object with the keys "value" and
 * "progressRate", passing each field to an adapter obtained from the Moshi instance at
 * construction. fromJson uses a bit mask to record whether progressRate arrived. If it did, the
 * object is built directly; if not, it is built through a reflective constructor that is looked up
 * once and cached in constructorRef. toJson always writes both keys.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import app.usecase.DownloadItemStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TitleCellElement_DownloadJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.Download>() {
    /**
     * selectName returns the index of the matched key in this list, 0 for "value" and 1 for
     * "progressRate", or -1 for any other key, so the when branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value", "progressRate")

    private val valueAdapter: JsonAdapter<DownloadItemStatus> =
        moshi.adapter(DownloadItemStatus::class.java, emptySet(), "value")

    private val progressRateAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "progressRate")

    /**
     * Set on the first fromJson call that lacks progressRate. Concurrent first calls may each look
     * the constructor up, and whichever one is stored is reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<TitleCellElement.Download>? = null
    override fun toString(): String {
        // 47 is the exact length of the result: 21 characters of prefix, 25 of type name and 1
        // closing parenthesis.
        val sb = StringBuilder(47)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.Download").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.Download {
        var value_: DownloadItemStatus? = null
        var progressRate: Int? = 0
        // All bits start set and only bit 1 is ever cleared, so after the loop mask0 is either -1
        // or -3. The 0 above is only a placeholder, passed on when the key is absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    value_ = valueAdapter.fromJson(reader)
                    if (value_ == null) {
                        throw Util.unexpectedNull("value__", "value", reader)
                    }
                }
                1 -> {
                    progressRate = progressRateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "progressRate",
                        "progressRate",
                        reader
                    )
                    // Bit 1 cleared: progressRate was present in the JSON
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        reader.endObject()
        // -3 is -1 with bit 1 cleared. For example, {"value":…,"progressRate":40} takes this
        // branch with 40, while {"value":…} leaves mask0 at -1 and goes to the else branch.
        if (mask0 == -3) {
            return TitleCellElement.Download(
                value_ ?: throw Util.missingProperty("value__", "value", reader),
                progressRate!!
            )
        } else {
            // Missing defaulted properties go through the synthetic defaults constructor
            val localConstructor: Constructor<TitleCellElement.Download> = this.constructorRef ?:
            TitleCellElement.Download::class.java.getDeclaredConstructor(
                DownloadItemStatus::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )!!.also { this.constructorRef = it }
            // Here mask0 is always -1. It and the trailing null match the parameter list looked up
            // above, and a missing value still throws before the call.
            return localConstructor.newInstance(
                value_ ?: throw Util.missingProperty("value__", "value", reader),
                progressRate, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.Download?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        valueAdapter.toJson(writer, value_.value)
        writer.name("progressRate")
        progressRateAdapter.toJson(writer, value_.progressRate)
        writer.endObject()
    }
}
