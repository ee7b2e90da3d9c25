/*
 * Converts ItemCellReadPage.Percent to and from a one-field JSON object such as {"percent":40},
 * using Moshi's JsonReader and JsonWriter. The constructor asks Moshi for an int adapter once, and
 * both directions hand the number itself to it. Reading accepts keys in any order and ignores
 * extra ones, but percent must be present and non-null. Writing throws on a null value instead of
 * emitting JSON null.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellReadPage_PercentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemCellReadPage.Percent>() {

    /**
     * selectName returns index 0 of this table for the percent key and -1 for every other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("percent")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "percent"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(ItemCellReadPage.Percent)"
    }

    override fun fromJson(reader: JsonReader): ItemCellReadPage.Percent {
        var percent: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    percent = this.intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "percent",
                            "percent",
                            reader
                        )
                }
            }
        }

        reader.endObject()
        // Traced: {"percent":40,"x":[1]} skips x and returns Percent(40), while {} reaches here
        // with percent still null and throws.
        val value = percent ?: throw Util.missingProperty("percent", "percent", reader)
        return ItemCellReadPage.Percent(value)
    }

    override fun toJson(jsonWriter: JsonWriter, percent: ItemCellReadPage.Percent?) {
        if (percent == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        jsonWriter.beginObject()
        jsonWriter.name("percent")
        this.intAdapter.toJson(jsonWriter, Integer.valueOf(percent.percent))
        jsonWriter.endObject()
    }
}
