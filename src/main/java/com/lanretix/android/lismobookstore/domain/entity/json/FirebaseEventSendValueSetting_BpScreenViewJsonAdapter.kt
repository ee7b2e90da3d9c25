/*
 * Converts FirebaseEventSendValueSetting.BpScreenView to and from a JSON object of seven string
 * members. fromJson reads members in any order, skips names outside the options table, and builds
 * BpScreenView positionally once the object closes. toJson writes the seven keys back in table
 * order. Absent keys leave their properties null, and a repeated key keeps the last value read.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpScreenViewJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting.BpScreenView>() {
    /**
     * Positions 0 to 6 are the values the when in fromJson switches on, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "screen_id",
        "screen_name",
        "screen_class",
        "coretoken",
        "network",
        "memory",
        "disk"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "screenId")

    override fun toString(): String = "GeneratedJsonAdapter(${"FirebaseEventSendValueSetting.BpScreenView"})"

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpScreenView {
        reader.beginObject()
        var screenId: String? = null
        var screenName: String? = null
        var screenClass: String? = null
        var coretoken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // For {"screen_name":"top","x":1}, selectName returns 1 for screen_name and -1 for x.
            // screenName becomes "top", x and its value are skipped, and every other property
            // stays null.
            when (reader.selectName(this.options)) {
                0 -> screenId = this.stringAdapter.fromJson(reader)
                1 -> screenName = this.stringAdapter.fromJson(reader)
                2 -> screenClass = this.stringAdapter.fromJson(reader)
                3 -> coretoken = this.stringAdapter.fromJson(reader)
                4 -> network = this.stringAdapter.fromJson(reader)
                5 -> memory = this.stringAdapter.fromJson(reader)
                6 -> disk = this.stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Positional arguments must match the constructor order; coretoken fills the slot toJson
        // reads as coreToken.
        return FirebaseEventSendValueSetting.BpScreenView(
            screenId,
            screenName,
            screenClass,
            coretoken,
            network,
            memory,
            disk
        )
    }

    /**
     * A null BpScreenView throws; use nullSafe() on this adapter to write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: FirebaseEventSendValueSetting.BpScreenView?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("screen_id")
        this.stringAdapter.toJson(writer, value_.screenId)
        writer.name("screen_name")
        this.stringAdapter.toJson(writer, value_.screenName)
        writer.name("screen_class")
        this.stringAdapter.toJson(writer, value_.screenClass)
        writer.name("coretoken")
        this.stringAdapter.toJson(writer, value_.coreToken)
        writer.name("network")
        this.stringAdapter.toJson(writer, value_.network)
        writer.name("memory")
        this.stringAdapter.toJson(writer, value_.memory)
        writer.name("disk")
        this.stringAdapter.toJson(writer, value_.disk)
        writer.endObject()
    }
}
