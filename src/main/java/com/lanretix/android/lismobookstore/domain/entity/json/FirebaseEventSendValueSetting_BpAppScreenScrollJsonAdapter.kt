/*
 * Maps `FirebaseEventSendValueSetting.BpAppScreenScroll` to and from a JSON object with seven
 * string-valued keys using Moshi. fromJson walks the object key by key and uses the index from a
 * fixed option list to pick which local variable receives the decoded string. It then passes all
 * seven variables to the constructor. toJson writes the same keys in the same order, and one
 * shared string adapter handles every value in both directions.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** ADAPTER FOR [FirebaseEventSendValueSetting.BpAppScreenScroll] */
class FirebaseEventSendValueSetting_BpAppScreenScrollJsonAdapter(moshi: Moshi)
    : JsonAdapter<FirebaseEventSendValueSetting.BpAppScreenScroll>() {
    /**
     * Index order matters: "screen_id" is 0, "maximum_scroll_amount" is 2 and "disk" is 6. Each
     * number must line up with the branch that stores into the matching variable.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "screen_id",
        "screen_name", "maximum_scroll_amount", "coretoken", "network", "memory", "disk"
    )
    /**
     * Shared by all seven fields. Even the scroll amount is carried as a string, so no numeric
     * conversion happens here.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "screenId")

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppScreenScroll {
        reader.beginObject()
        // All locals default to null, so absent keys produce null properties.
        var screenId: String? = null
        var screenName: String? = null
        var maximumScrollAmount: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // For input {"screen_name":"top","extra":1}, the first key selects 1 and sets
            // screenName. The second key selects -1 and is skipped, leaving the other six fields
            // null.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and the value keeps the reader aligned on the next
                    // key when an unknown member holds a nested structure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> screenId = stringAdapter.fromJson(reader)
                1 -> screenName = stringAdapter.fromJson(reader)
                2 -> maximumScrollAmount = stringAdapter.fromJson(reader)
                3 -> coreToken = stringAdapter.fromJson(reader)
                4 -> network = stringAdapter.fromJson(reader)
                5 -> memory = stringAdapter.fromJson(reader)
                6 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Positional arguments: this sequence must follow the constructor's parameter order
        // exactly.
        return FirebaseEventSendValueSetting.BpAppScreenScroll(
            screenId,
            screenName,
            maximumScrollAmount,
            coreToken,
            network,
            memory,
            disk
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FirebaseEventSendValueSetting.BpAppScreenScroll?
    ) {
        // Throws on a null root value; nothing is written before the throw.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its property is null, so the output always lists all
        // seven names in this order.
        writer.beginObject()
        writer.name("screen_id")
        stringAdapter.toJson(writer, value.screenId)
        writer.name("screen_name")
        stringAdapter.toJson(writer, value.screenName)
        writer.name("maximum_scroll_amount")
        stringAdapter.toJson(writer, value.maximumScrollAmount)
        // The wire name "coretoken" is all lower case while the property is coreToken.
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
        buildString(69) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventSendValueSetting.BpAppScreenScroll")
            append(')')
        }
}
