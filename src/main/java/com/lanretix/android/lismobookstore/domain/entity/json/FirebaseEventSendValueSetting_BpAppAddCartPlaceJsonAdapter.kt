/*
 * Reads and writes the BpAppAddCartPlace section as a flat JSON object of six optional strings,
 * all handled by one shared String adapter. fromJson fills one variable per known key, skips
 * unknown keys and builds the section. toJson writes the same six keys back in the order they
 * appear in options.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppAddCartPlaceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting.BpAppAddCartPlace>() {
    /**
     * Positions 0 to 5 match the when branches in fromJson. The JSON key "coretoken" is all lower
     * case while the property is coreToken, so renaming either side must keep this pairing.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("screen_id", "screen_name",
            "coretoken", "network", "memory", "disk")

    /**
     * This single adapter serves all six fields. The "screenId" label only appears in Moshi's
     * lookup error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "screenId")

    /**
     * No key is required. An empty object {} yields a section with all six properties null, and a
     * JSON null value for a key also leaves that property null.
     */
    override fun fromJson(reader: JsonReader):
            FirebaseEventSendValueSetting.BpAppAddCartPlace {
        reader.beginObject()
        var screenId: String? = null
        var screenName: String? = null
        var coretoken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> screenId = stringAdapter.fromJson(reader)
                1 -> screenName = stringAdapter.fromJson(reader)
                2 -> coretoken = stringAdapter.fromJson(reader)
                3 -> network = stringAdapter.fromJson(reader)
                4 -> memory = stringAdapter.fromJson(reader)
                5 -> disk = stringAdapter.fromJson(reader)
                -1 -> {
                    // selectName leaves an unknown name unread, so the name and then its value are
                    // consumed here, letting the loop move on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FirebaseEventSendValueSetting.BpAppAddCartPlace(
                screenId = screenId,
                screenName = screenName,
                coreToken = coretoken,
                network = network,
                memory = memory,
                disk = disk
                )
    }

    /**
     * Writes all six keys every time. A null property goes through the string adapter as JSON
     * null, and by default Moshi's writer then drops both the value and its key unless
     * serializeNulls is enabled.
     */
    override fun toJson(writer: JsonWriter,
            value_: FirebaseEventSendValueSetting.BpAppAddCartPlace?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("screen_id")
        stringAdapter.toJson(writer, value_.screenId)
        writer.name("screen_name")
        stringAdapter.toJson(writer, value_.screenName)
        writer.name("coretoken")
        stringAdapter.toJson(writer, value_.coreToken)
        writer.name("network")
        stringAdapter.toJson(writer, value_.network)
        writer.name("memory")
        stringAdapter.toJson(writer, value_.memory)
        writer.name("disk")
        stringAdapter.toJson(writer, value_.disk)
        writer.endObject()
    }

    /**
     * 69 is the exact length of the result: 21 for the prefix, 47 for
     * "FirebaseEventSendValueSetting.BpAppAddCartPlace" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(69) {
        append("GeneratedJsonAdapter(").append("FirebaseEventSendValueSetting.BpAppAddCartPlace").append(')')
    }
}
