/*
 * Reads and writes FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond as a JSON object
 * of five nullable string keys. fromJson routes each key through the options index into a local
 * and builds the entity from them. toJson writes the five keys back in the same order.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppWithdrawalrateAfterSecondJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond>() {
    /**
     * Indexes 0 to 4 match the when branches below; "coretoken" maps to the property coreToken.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("operation", "coretoken", "network",
            "memory", "disk")

    /**
     * Serves all five fields because each is a String?.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "operation")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond"})"
    }

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond {
        reader.beginObject()
        // Missing keys leave these null; for input {"operation":"x"}, only operation is set.
        var operation: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unmatched name is still pending after selectName, so the name and then
                    // its value are skipped, and unknown keys vanish.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> operation = stringAdapter.fromJson(reader)
                1 -> coreToken = stringAdapter.fromJson(reader)
                2 -> network = stringAdapter.fromJson(reader)
                3 -> memory = stringAdapter.fromJson(reader)
                4 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Argument order must match the constructor, since the compiler cannot tell these String?
        // values apart.
        return FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond(
                operation,
                coreToken,
                network,
                memory,
                disk,
        )
    }

    override fun toJson(writer: JsonWriter, value: FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond?) {
        // Null entities are rejected; wrap with nullSafe() to allow them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are written in a fixed order, with the literals duplicated from options.
        writer.beginObject()
        writer.name("operation")
        stringAdapter.toJson(writer, value.operation)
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
}
