/*
 * Converts MerchantPoint.BpifMerchantPointI to and from a JSON object with five keys, all of them
 * required. fromJson reads the object once, stores each recognised key in a nullable local and
 * skips any other key. It builds the value only after endObject, so every key must have appeared
 * with a non-null value. toJson writes the same five keys in a fixed order. The two child adapters
 * are shared: one string adapter serves two keys and one int adapter serves three.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.lanretix.android.lismobookstore.domain.entity.json.MerchantPoint.BpifMerchantPointI
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MerchantPoint_BpifMerchantPointIJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BpifMerchantPointI>() {
    /**
     * Each name's position here is the index selectName returns in fromJson, so this order must
     * match the when branches: 0 is invalidPeriod and 4 is invalidPeriodKbn.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("invalidPeriod",
            "cpAuoneToken", "authKbn", "tempObtnPointInqKbn", "invalidPeriodKbn")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "invalidPeriod")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "authKbn")

    /**
     * A key whose value is JSON null fails at once through unexpectedNull, while a key that never
     * appears fails only after the whole object is read, through missingProperty; if a key appears
     * twice, the later value wins.
     */
    override fun fromJson(reader: JsonReader): BpifMerchantPointI {
        reader.beginObject()
        var invalidPeriod: String? = null
        var cpAuoneToken: String? = null
        var authKbn: Int? = null
        var tempObtnPointInqKbn: Int? = null
        var invalidPeriodKbn: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> invalidPeriod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invalidPeriod",
                        "invalidPeriod", reader)
                1 -> cpAuoneToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cpAuoneToken",
                        "cpAuoneToken", reader)
                2 -> authKbn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authKbn", "authKbn", reader)
                3 -> tempObtnPointInqKbn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tempObtnPointInqKbn",
                        "tempObtnPointInqKbn", reader)
                4 -> invalidPeriodKbn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invalidPeriodKbn",
                        "invalidPeriodKbn", reader)
                -1 -> {
                    // selectName gives -1 for an unknown name; skipping the name and then its
                    // value keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BpifMerchantPointI(
                invalidPeriod =
                invalidPeriod ?: throw Util.missingProperty("invalidPeriod", "invalidPeriod", reader),
                cpAuoneToken =
                cpAuoneToken ?: throw Util.missingProperty("cpAuoneToken", "cpAuoneToken", reader),
                authKbn = authKbn ?: throw Util.missingProperty("authKbn", "authKbn", reader),
                tempObtnPointInqKbn =
                tempObtnPointInqKbn ?: throw Util.missingProperty("tempObtnPointInqKbn",
                        "tempObtnPointInqKbn", reader),
                invalidPeriodKbn =
                invalidPeriodKbn ?: throw Util.missingProperty("invalidPeriodKbn", "invalidPeriodKbn",
                        reader))
    }

    /**
     * A null value is rejected rather than written as JSON null, and the message points callers to
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: BpifMerchantPointI?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invalidPeriod")
        stringAdapter.toJson(writer, value.invalidPeriod)
        writer.name("cpAuoneToken")
        stringAdapter.toJson(writer, value.cpAuoneToken)
        writer.name("authKbn")
        intAdapter.toJson(writer, value.authKbn)
        writer.name("tempObtnPointInqKbn")
        intAdapter.toJson(writer, value.tempObtnPointInqKbn)
        writer.name("invalidPeriodKbn")
        intAdapter.toJson(writer, value.invalidPeriodKbn)
        writer.endObject()
    }

    /**
     * Capacity 54 is the exact length: 21 characters for GeneratedJsonAdapter(, 32 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("MerchantPoint.BpifMerchantPointI").append(')')
    }
}
