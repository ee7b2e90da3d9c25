/*
 * Maps ItemCellElement.ItemReadingStatus to a JSON object with one optional "value" of type
 * ReadingStatus. Missing and null values are both allowed and become a null field. As a result,
 * fromJson fails only on malformed JSON or on whatever the ReadingStatus adapter itself rejects.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.constant.ReadingStatus

public class ItemCellElement_ItemReadingStatusJsonAdapter(moshi: Moshi) :
        JsonAdapter<ItemCellElement.ItemReadingStatus>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * The delegate comes from the Moshi instance passed in, so that adapter, not this class,
     * decides how a ReadingStatus is spelled in JSON.
     */
    private val nullableReadingStatusAdapter: JsonAdapter<ReadingStatus?> = moshi.adapter(
        ReadingStatus::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ItemCellElement.ItemReadingStatus {
        var value_: ReadingStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->
                    value_ = this.nullableReadingStatusAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // There is no missing-property check: {} and {"value": null} both give
        // ItemReadingStatus(null).
        return ItemCellElement.ItemReadingStatus(value_)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.ItemReadingStatus?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("value")
        // A null status is handed on to the delegate, which decides how it is written.
        this.nullableReadingStatusAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.ItemReadingStatus)"

}
