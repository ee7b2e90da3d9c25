/*
 * Serialises `FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend` to and from a JSON
 * object with five string fields using Moshi. Reading matches each key against a fixed option
 * list. The resulting index decides which local variable receives the decoded string, and the
 * locals go by position into the constructor. Writing emits the same five keys in the same order
 * through a single shared string adapter. The option list, the when branches and the write order
 * must change together.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** ADAPTER FOR [FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend] */
class FirebaseEventSendValueSetting_BpAppStartupTimeDisplayRecommendJsonAdapter(moshi: Moshi)
    : JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend>() {
    /**
     * "display_recommend" is index 0 and "disk" is 4; selectName returns these positions, and the
     * branches below rely on them.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("display_recommend", "coretoken", "network", "memory", "disk")
    /**
     * One adapter decodes and encodes all five values; "displayRecommend" is only the field name
     * passed to the lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "displayRecommend")

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend {
        reader.beginObject()
        // All locals begin null, so missing keys leave their properties null without raising an
        // error.
        var displayRecommend: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // For {"disk":"a","disk":"b"}, index 4 matches twice and disk ends up "b"; the other
            // four fields stay null.
            when (reader.selectName(options)) {
                -1 -> {
                    // A key outside the list gives -1. Its name and value, including any nested
                    // structure, are skipped so parsing continues at the next member.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> displayRecommend = stringAdapter.fromJson(reader)
                1 -> coreToken = stringAdapter.fromJson(reader)
                2 -> network = stringAdapter.fromJson(reader)
                3 -> memory = stringAdapter.fromJson(reader)
                4 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Positional arguments: this order must agree with the constructor's parameter order.
        return FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend(
            displayRecommend,
            coreToken,
            network,
            memory,
            disk
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend?
    ) {
        // A null root is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written, with null properties included, in option-list order.
        writer.beginObject()
        writer.name("display_recommend")
        stringAdapter.toJson(writer, value.displayRecommend)
        // "coretoken" is the wire name for coreToken.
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
        buildString(84) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend")
            append(')')
        }
}
