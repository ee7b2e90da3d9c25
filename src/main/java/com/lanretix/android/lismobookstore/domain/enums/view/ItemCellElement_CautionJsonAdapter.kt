/*
 * Maps ItemCellElement.Caution to a JSON object with one optional, nullable integer "resId".
 * Unlike the adapters with required fields, it never reports a missing or null property: both
 * cases build a Caution whose resId is null.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ItemCellElement_CautionJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.Caution>() {
    private val options: JsonReader.Options = JsonReader.Options.of("resId")

    /**
     * Boxed Int type, so the adapter accepts JSON null and returns null instead of throwing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "resId")

    override fun fromJson(reader: JsonReader): ItemCellElement.Caution {
        var resId_: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->
                    resId_ = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {} and {"resId": null} both give Caution(null). With duplicate keys the last
        // one wins.
        return ItemCellElement.Caution(resId_)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.Caution?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("resId")
        // The key is always written, as JSON null when resId is null, so absent and null fields
        // both read back as null.
        this.nullableIntAdapter.toJson(writer, value_.resId)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.Caution)"

}
