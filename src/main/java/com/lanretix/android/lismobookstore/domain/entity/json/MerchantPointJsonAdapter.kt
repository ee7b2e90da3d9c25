/*
 * Converts MerchantPoint to and from JSON by reading or writing its single BPIFMerchantPoint_I
 * member, handing the nested object to the adapter Moshi supplies for
 * MerchantPoint.BpifMerchantPointI. Unlike the string adapters beside it, fromJson fails when that
 * member is absent or null, because the property is non-null.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MerchantPointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MerchantPoint>() {
    private val options: JsonReader.Options = JsonReader.Options.of("BPIFMerchantPoint_I")

    private val bpifMerchantPointIAdapter: JsonAdapter<MerchantPoint.BpifMerchantPointI> = moshi.adapter(MerchantPoint.BpifMerchantPointI::class.java,
        emptySet(), "bpifMerchantPointI")

    override fun toString(): String = "GeneratedJsonAdapter(${"MerchantPoint"})"

    override fun fromJson(reader: JsonReader): MerchantPoint {
        reader.beginObject()
        var bpifMerchantPointI: MerchantPoint.BpifMerchantPointI? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null under BPIFMerchantPoint_I throws at once, through
                // Util.unexpectedNull, naming both the property and the JSON key.
                0 -> bpifMerchantPointI =
                    this.bpifMerchantPointIAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bpifMerchantPointI",
                        "BPIFMerchantPoint_I", reader)
                -1 -> {
                    // An unmatched name is still pending after selectName returns -1, so the name
                    // is skipped first and then its whole value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, the local is still null and Util.missingProperty throws; a
        // repeated key keeps the last value read.
        return MerchantPoint(
            bpifMerchantPointI = bpifMerchantPointI ?: throw Util.missingProperty("bpifMerchantPointI", "BPIFMerchantPoint_I", reader)
        )
    }

    /**
     * A null MerchantPoint throws here; nullSafe() is needed to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: MerchantPoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("BPIFMerchantPoint_I")
        this.bpifMerchantPointIAdapter.toJson(writer, value_.bpifMerchantPointI)
        writer.endObject()
    }
}
