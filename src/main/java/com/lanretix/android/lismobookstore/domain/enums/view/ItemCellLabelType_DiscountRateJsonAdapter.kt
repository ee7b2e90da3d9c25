/*
 * Reads and writes ItemCellLabelType.DiscountRate as a JSON object with two int fields, resId and
 * discountRate. Both fields share the one int adapter that the constructor gets from Moshi.
 * fromJson collects each field into a nullable local as it appears, in any order. It builds the
 * object only after the whole JSON object is consumed, and fails if either field is missing.
 * toJson writes both fields in a fixed order.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_DiscountRateJsonAdapter : JsonAdapter<ItemCellLabelType.DiscountRate> {

    private val options: Options
    /**
     * This one adapter serves both fields, although it is requested under the name resId.
     */
    private val intAdapter: JsonAdapter<Int>

    constructor(moshi: Moshi) : super() {
        val options = Options.of("resId", "discountRate")
        this.options = options
        val emptySet = setOf<Annotation>()
        val adapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet, "resId")
        this.intAdapter = adapter
    }

    override fun fromJson(reader: JsonReader): ItemCellLabelType.DiscountRate {
        // Null here means the field has not been seen yet; both fields are required because the
        // class gives them no defaults.
        var resId: Int? = null
        var discountRate: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns an index into options: 0 for resId, 1 for discountRate and -1 for
            // any other key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val intResult = intAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here, which is separate from an absent
                    // key; absent keys are caught after the loop.
                    if (intResult == null) {
                        throw Util.unexpectedNull("resId", "resId", reader)
                    } else {
                        resId = intResult
                    }
                }
                1 -> {
                    val intResult = intAdapter.fromJson(reader)
                    if (intResult == null) {
                        throw Util.unexpectedNull("discountRate", "discountRate",
                                reader)
                    } else {
                        discountRate = intResult
                    }
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the later value wins, because each read overwrites the local.
        return ItemCellLabelType.DiscountRate(
        resId ?: throw Util.missingProperty("resId", "resId", reader),
        discountRate ?: throw Util.missingProperty("discountRate", "discountRate", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellLabelType.DiscountRate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resId")
        intAdapter.toJson(writer, value_.resId)
        writer.name("discountRate")
        intAdapter.toJson(writer, value_.discountRate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ItemCellLabelType.DiscountRate)"
}
