/*
 * Converts ItemCellButtonType.Download to and from JSON with the keys value and progressRate.
 * value is required and may not be null, but progressRate may be left out, in which case its
 * Kotlin default of 0 must apply. fromJson records in a bit mask whether progressRate was seen.
 * When it was, fromJson calls the plain constructor; when it was not, it calls the Kotlin
 * default-arguments constructor, which it finds by reflection and caches. toJson writes both keys.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import app.model.DownloadItem.DownloadState
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType.Download
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemCellButtonType_DownloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Download>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value", "progressRate")

    private val downloadStateAdapter: JsonAdapter<DownloadState> = moshi.adapter(DownloadState::class.java,
            emptySet(), "value")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "progressRate")

    @Volatile
    private var constructorRef: Constructor<Download>? = null

    override fun fromJson(reader: JsonReader): Download {
        // When the key is absent, this 0 is only a placeholder passed to the defaults constructor,
        // which replaces it because bit 1 of the mask is still set.
        var progressRate: Int = 0
        reader.beginObject()
        // Bits are cleared for defaulted properties that were present in the JSON
        var mask0 = -1
        var value__: DownloadState? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> value__ = downloadStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                        "value", reader)
                1 -> {
                    progressRate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressRate",
                            "progressRate", reader)
                    // Bit 1 stands for progressRate, the second constructor parameter: -1 and
                    // 0xfffffffd gives 0xfffffffd, with every bit set except bit 1; a duplicate
                    // key clears the same bit again, so repeats change nothing.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality holds only when progressRate was read, so no default is needed and the primary
        // constructor can be called directly.
        if (mask0 == 0xfffffffd.toInt()) {
            return Download(
                    value = value__ ?: throw Util.missingProperty("value__", "value", reader),
                    progressRate = progressRate)
        } else {
            // Missing properties are filled in by the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: Download::class.java.getDeclaredConstructor(DownloadState::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it}
            // Arguments follow the defaults constructor's shape: value, progressRate, the mask
            // (still -1 here, so progressRate takes its default) and null for the marker
            // parameter.
            return localConstructor.newInstance(
                    value__ ?: throw Util.missingProperty("value__", "value", reader),
                    progressRate,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Download?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        downloadStateAdapter.toJson(writer, value.value)
        writer.name("progressRate")
        intAdapter.toJson(writer, value.progressRate)
        writer.endObject()
    }

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("ItemCellButtonType.Download").append(')')
    }
}
