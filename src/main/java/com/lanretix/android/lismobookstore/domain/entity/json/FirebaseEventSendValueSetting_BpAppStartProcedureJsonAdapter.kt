/*
 * Reads and writes `FirebaseEventSendValueSetting.BpAppStartProcedure` as a JSON object with
 * thirteen string fields through Moshi. Parsing consumes the object key by key. Each key's index
 * in a fixed option list selects the local variable that receives its decoded string. The thirteen
 * locals are then passed by position to the constructor. Serialisation writes all thirteen keys in
 * the same order with one shared string adapter. Three wire names differ from their property names
 * ("coretoken", "action_operation", "action_condition"), so renaming a property means keeping
 * these literals unchanged.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** ADAPTER FOR [FirebaseEventSendValueSetting.BpAppStartProcedure] */
class FirebaseEventSendValueSetting_BpAppStartProcedureJsonAdapter(moshi: Moshi)
    : JsonAdapter<FirebaseEventSendValueSetting.BpAppStartProcedure>() {
    /**
     * Thirteen names with indices 0 to 12. "action_operation" is 7 and "action_condition" is 8,
     * and these feed the properties operation and condition respectively.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "screen_id", "screen_name",
        "ui_id", "ui_place", "ui_class", "ui_type", "action_id", "action_operation",
        "action_condition", "coretoken", "network", "memory", "disk"
    )
    /**
     * A single adapter handles all thirteen strings; "screenId" is only the field name passed
     * along with the lookup.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "screenId")

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppStartProcedure {
        reader.beginObject()
        // Every local starts null, so any subset of keys may be present and missing ones simply
        // stay null.
        var screenId: String? = null
        var screenName: String? = null
        var uiId: String? = null
        var uiPlace: String? = null
        var uiClass: String? = null
        var uiType: String? = null
        var actionId: String? = null
        var operation: String? = null
        var condition: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // Because selection is by index, inserting a name into the middle of the option list
            // shifts every later index, and the branches below must be renumbered to match.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key gives -1. Skipping its name and whole value lets parsing
                    // continue at the next member.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value with the later one.
                0 -> screenId = stringAdapter.fromJson(reader)
                1 -> screenName = stringAdapter.fromJson(reader)
                2 -> uiId = stringAdapter.fromJson(reader)
                3 -> uiPlace = stringAdapter.fromJson(reader)
                4 -> uiClass = stringAdapter.fromJson(reader)
                5 -> uiType = stringAdapter.fromJson(reader)
                6 -> actionId = stringAdapter.fromJson(reader)
                // The "action_operation" key, at index 7, lands in operation rather than in a
                // variable named after the key.
                7 -> operation = stringAdapter.fromJson(reader)
                8 -> condition = stringAdapter.fromJson(reader)
                9 -> coreToken = stringAdapter.fromJson(reader)
                10 -> network = stringAdapter.fromJson(reader)
                11 -> memory = stringAdapter.fromJson(reader)
                12 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Arguments are positional; swapping two entries would silently store one string in the
        // other's property, since every parameter has the same type.
        return FirebaseEventSendValueSetting.BpAppStartProcedure(
            screenId,
            screenName,
            uiId,
            uiPlace,
            uiClass,
            uiType,
            actionId,
            operation,
            condition,
            coreToken,
            network,
            memory,
            disk
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: FirebaseEventSendValueSetting.BpAppStartProcedure?
    ) {
        // A null top-level value throws instead of producing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All thirteen keys are written unconditionally, with null properties included, in the
        // same order as the option list.
        writer.beginObject()
        writer.name("screen_id")
        stringAdapter.toJson(writer, value.screenId)
        writer.name("screen_name")
        stringAdapter.toJson(writer, value.screenName)
        writer.name("ui_id")
        stringAdapter.toJson(writer, value.uiId)
        writer.name("ui_place")
        stringAdapter.toJson(writer, value.uiPlace)
        writer.name("ui_class")
        stringAdapter.toJson(writer, value.uiClass)
        writer.name("ui_type")
        stringAdapter.toJson(writer, value.uiType)
        writer.name("action_id")
        stringAdapter.toJson(writer, value.actionId)
        // The property operation is written under "action_operation", mirroring index 7 on the
        // read side.
        writer.name("action_operation")
        stringAdapter.toJson(writer, value.operation)
        writer.name("action_condition")
        stringAdapter.toJson(writer, value.condition)
        // "coretoken" on the wire corresponds to coreToken in the object.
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
        buildString(71) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventSendValueSetting.BpAppStartProcedure")
            append(')')
        }
}
