/*
 * Converts `FirebaseEventSendValueSetting.BpAppStartSubmitSignIn` to and from a five-field JSON
 * object of strings with Moshi. On read, each key is matched against a fixed option list. The
 * returned index routes the decoded string into a local variable, and the object is constructed
 * after the closing brace. On write, the five keys are emitted in that same order through one
 * shared string adapter. The option order, the when indices and the write sequence depend on one
 * another.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** ADAPTER FOR [FirebaseEventSendValueSetting.BpAppStartSubmitSignIn] */
class FirebaseEventSendValueSetting_BpAppStartSubmitSignInJsonAdapter(moshi: Moshi)
    : JsonAdapter<FirebaseEventSendValueSetting.BpAppStartSubmitSignIn>() {
    /**
     * Indices run from 0 for "sign_in_status" to 4 for "disk"; the when branches below assume
     * exactly this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("sign_in_status", "coretoken", "network", "memory", "disk")
    /**
     * Shared across all five fields; "signInStatus" is just the field name given to the lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "signInStatus")

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppStartSubmitSignIn {
        reader.beginObject()
        // Starting every local at null means an object with none of these keys still yields an
        // instance with all-null properties.
        var signInStatus: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // Member order in the input does not matter, and a key appearing twice keeps its last
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown members give -1, and both their name and value are skipped so the
                    // loop stays on key boundaries.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> signInStatus = stringAdapter.fromJson(reader)
                1 -> coreToken = stringAdapter.fromJson(reader)
                2 -> network = stringAdapter.fromJson(reader)
                3 -> memory = stringAdapter.fromJson(reader)
                4 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // These arguments are passed by position and must match the constructor's parameter order.
        return FirebaseEventSendValueSetting.BpAppStartSubmitSignIn(
            signInStatus,
            coreToken,
            network,
            memory,
            disk
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FirebaseEventSendValueSetting.BpAppStartSubmitSignIn?
    ) {
        // A null root value throws before anything is written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is emitted even when its property is null, always in option-list order.
        writer.beginObject()
        writer.name("sign_in_status")
        stringAdapter.toJson(writer, value.signInStatus)
        // The wire name "coretoken" maps to the property coreToken.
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
        buildString(74) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventSendValueSetting.BpAppStartSubmitSignIn")
            append(')')
        }
}
