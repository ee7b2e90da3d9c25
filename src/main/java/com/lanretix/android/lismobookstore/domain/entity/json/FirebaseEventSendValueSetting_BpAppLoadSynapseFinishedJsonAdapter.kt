/*
 * Converts `FirebaseEventSendValueSetting.BpAppLoadSynapseFinished` to and from a flat JSON object
 * of five string fields using Moshi. Reading matches each key against a fixed option list and
 * decodes its value with one shared string adapter. The object is built only after the closing
 * brace has been consumed. Writing emits the same five keys in a fixed order, so the option list,
 * the index branches in fromJson and the write sequence must be changed together.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** ADAPTER FOR [FirebaseEventSendValueSetting.BpAppLoadSynapseFinished] */
class FirebaseEventSendValueSetting_BpAppLoadSynapseFinishedJsonAdapter(moshi: Moshi)
    : JsonAdapter<FirebaseEventSendValueSetting.BpAppLoadSynapseFinished>() {
    /**
     * The position of each key here is the index selectName returns: 0 for "item_count" through 4
     * for "disk". The when branches below rely on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("item_count", "coretoken", "network", "memory", "disk")
    /**
     * A single nullable-string adapter decodes and encodes every field; "itemCount" is just the
     * field name handed to the lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "itemCount")

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppLoadSynapseFinished {
        reader.beginObject()
        // Each field starts as null, so a key missing from the input yields a null property rather
        // than an error.
        var itemCount: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // Keys may arrive in any order. If a key repeats, its later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unrecognised key gives -1. Both its name and its value are skipped,
                    // including any nested object or array, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> itemCount = stringAdapter.fromJson(reader)
                1 -> coreToken = stringAdapter.fromJson(reader)
                2 -> network = stringAdapter.fromJson(reader)
                3 -> memory = stringAdapter.fromJson(reader)
                4 -> disk = stringAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace, which fails if the input object is not properly closed.
        reader.endObject()
        // Arguments are positional, so this order has to match the constructor's parameter order.
        return FirebaseEventSendValueSetting.BpAppLoadSynapseFinished(
            itemCount,
            coreToken,
            network,
            memory,
            disk
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FirebaseEventSendValueSetting.BpAppLoadSynapseFinished?
    ) {
        // A null root value is rejected instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The wire name "item_count" differs from the property name itemCount, so reading and
        // writing depend on these literals matching the option list.
        writer.name("item_count")
        stringAdapter.toJson(writer, value.itemCount)
        writer.name("coretoken")
        stringAdapter.toJson(writer, value.coreToken)
        writer.name("network")
        stringAdapter.toJson(writer, value.network)
        writer.name("memory")
        stringAdapter.toJson(writer, value.memory)
        writer.name("disk")
        stringAdapter.toJson(writer, value.disk)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(76) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventSendValueSetting.BpAppLoadSynapseFinished")
            append(')')
        }
}
