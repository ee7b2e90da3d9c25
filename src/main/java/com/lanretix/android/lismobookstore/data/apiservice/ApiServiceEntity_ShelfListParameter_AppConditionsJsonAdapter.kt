/*
 * Converts ApiServiceEntity.ShelfListParameter.AppConditions to and from a JSON object with five
 * nullable properties: three Int and two String. fromJson collects values by key index and calls
 * the constructor directly, with no presence tracking. toJson writes all five names in the same
 * order.
 */
package com.lanretix.android.lismobookstore.data.apiservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import util.array.EmptyAnnotations
import java.io.IOException

class ApiServiceEntity_ShelfListParameter_AppConditionsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiServiceEntity.ShelfListParameter.AppConditions>() {
    /**
     * Positions 0 to 4 here must match the when branches in fromJson; reordering the list
     * reassigns values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "reading_status",
        "download_status",
        "keyword",
        "category_id",
        "extra"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, EmptyAnnotations.emptySet(), "reading_status"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java, EmptyAnnotations.emptySet(), "keyword"
        )

    override fun toString(): String {
        // The capacity 71 equals the result's length: 21 characters of prefix, 49 of the class
        // name and 1 closing parenthesis.
        return StringBuilder(71).append("GeneratedJsonAdapter(")
            .append("ApiServiceEntity.ShelfListParameter.AppConditions").append(')').toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ApiServiceEntity.ShelfListParameter.AppConditions {
        var reading_status: Int? = null
        var download_status: Int? = null
        var keyword: String? = null
        var category_id: String? = null
        var extra: Int? = null

        // An absent key leaves its local at null, and that null is passed straight to the
        // constructor. Absence and an explicit JSON null therefore produce the same object, and
        // any constructor defaults are bypassed.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are consumed together with their values so the loop stays
                    // aligned. A repeated known key simply overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    reading_status = nullableIntAdapter.fromJson(reader)
                }

                1 -> {
                    download_status = nullableIntAdapter.fromJson(reader)
                }

                2 -> {
                    keyword = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    category_id = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    extra = nullableIntAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return ApiServiceEntity.ShelfListParameter.AppConditions(
            reading_status,
            download_status,
            keyword,
            category_id,
            extra
        )
    }

    /**
     * Rejects a null object and otherwise writes every property. Null values go through the
     * delegate adapters as JSON null.
     */
    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        conditions: ApiServiceEntity.ShelfListParameter.AppConditions?
    ) {
        if (conditions == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reading_status")
        nullableIntAdapter.toJson(writer, conditions.reading_status)
        writer.name("download_status")
        nullableIntAdapter.toJson(writer, conditions.download_status)
        writer.name("keyword")
        nullableStringAdapter.toJson(writer, conditions.keyword)
        writer.name("category_id")
        nullableStringAdapter.toJson(writer, conditions.category_id)
        writer.name("extra")
        nullableIntAdapter.toJson(writer, conditions.extra)
        writer.endObject()
    }
}
