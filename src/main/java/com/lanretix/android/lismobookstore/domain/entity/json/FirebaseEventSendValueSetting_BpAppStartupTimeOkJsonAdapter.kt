/*
 * Converts FirebaseEventSendValueSetting.BpAppStartupTimeOk to and from a flat JSON object of 24
 * string-valued keys, using Moshi's streaming reader and writer. fromJson walks the object once.
 * It matches each key against the options table and stores the value in a local, then builds the
 * entity from those locals in constructor order. toJson writes the same keys, in the same order,
 * from the entity's properties. Both directions share one String adapter, so every field is read
 * and written as a nullable string.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppStartupTimeOkJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeOk>() {
    /**
     * The position of each name here is the branch number in fromJson's when, so adding, removing
     * or reordering a key means renumbering those branches too. For example, "p13_1_1" sits at
     * index 8 and lands in p13_1_1. Several keys differ from the property names, such as "p01_2"
     * for p1_2 and "coretoken" for coreToken.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("p01_2", "p01_3", "p04", "p05",
            "p07", "p08", "p09", "p10", "p13_1_1", "p13_1_2", "p13_2", "p16",
            "p18", "p19", "p21", "p23", "screen_transition", "display_recommend", "contents_count",
            "total", "coretoken", "network", "memory", "disk")

    /**
     * One adapter serves all 24 properties because each is a String?, and it is looked up once per
     * adapter instance rather than on every call.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "p1_2")

    /**
     * Returns a fixed label naming the target type and has no part in reading or writing.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(${"FirebaseEventSendValueSetting.BpAppStartupTimeOk"})"
    }

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppStartupTimeOk {
        reader.beginObject()
        // Every slot starts as null, so a key missing from the input leaves its property null
        // instead of raising an error.
        var p1_2: String? = null
        var p1_3: String? = null
        var p4: String? = null
        var p5: String? = null
        var p7: String? = null
        var p8: String? = null
        var p9: String? = null
        var p10: String? = null
        var p13_1_1: String? = null
        var p13_1_2: String? = null
        var p13_2: String? = null
        var p16: String? = null
        var p18: String? = null
        var p19: String? = null
        var p21: String? = null
        var p23: String? = null
        var screenTransition: String? = null
        var displayRecommend: String? = null
        var contentsCount: String? = null
        var total: String? = null
        var coreToken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null

        // Each pass consumes exactly one name/value pair. A repeated key overwrites the earlier
        // value, so {"p04":"a","p04":"b"} yields p4 = "b".
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its whole value, nested objects included, must be skipped to keep the
                    // reader aligned. Unknown keys are therefore dropped silently.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> p1_2 = stringAdapter.fromJson(reader)
                1 -> p1_3 = stringAdapter.fromJson(reader)
                2 -> p4 = stringAdapter.fromJson(reader)
                3 -> p5 = stringAdapter.fromJson(reader)
                4 -> p7 = stringAdapter.fromJson(reader)
                5 -> p8 = stringAdapter.fromJson(reader)
                6 -> p9 = stringAdapter.fromJson(reader)
                7 -> p10 = stringAdapter.fromJson(reader)
                8 -> p13_1_1 = stringAdapter.fromJson(reader)
                9 -> p13_1_2 = stringAdapter.fromJson(reader)
                10 -> p13_2 = stringAdapter.fromJson(reader)
                11 -> p16 = stringAdapter.fromJson(reader)
                12 -> p18 = stringAdapter.fromJson(reader)
                13 -> p19 = stringAdapter.fromJson(reader)
                14 -> p21 = stringAdapter.fromJson(reader)
                15 -> p23 = stringAdapter.fromJson(reader)
                16 -> screenTransition = stringAdapter.fromJson(reader)
                17 -> displayRecommend = stringAdapter.fromJson(reader)
                18 -> contentsCount = stringAdapter.fromJson(reader)
                19 -> total = stringAdapter.fromJson(reader)
                20 -> coreToken = stringAdapter.fromJson(reader)
                21 -> network = stringAdapter.fromJson(reader)
                22 -> memory = stringAdapter.fromJson(reader)
                23 -> disk = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // All arguments are positional and share the type String?, so a swap would still compile.
        // Their order must follow the entity's constructor parameters.
        return FirebaseEventSendValueSetting.BpAppStartupTimeOk(
                p1_2,
                p1_3,
                p4,
                p5,
                p7,
                p8,
                p9,
                p10,
                p13_1_1,
                p13_1_2,
                p13_2,
                p16,
                p18,
                p19,
                p21,
                p23,
                screenTransition,
                displayRecommend,
                contentsCount,
                total,
                coreToken,
                network,
                memory,
                disk,
        )
    }

    override fun toJson(writer: JsonWriter, value: FirebaseEventSendValueSetting.BpAppStartupTimeOk?) {
        // A null entity is rejected rather than written; writing null needs the adapter wrapped
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 24 keys are written in a fixed order whatever order they were read in. Null
        // properties go through the string adapter too.
        writer.beginObject()
        // Key literals are repeated here rather than taken from options, so renaming a key there
        // requires the same rename here for values to round-trip.
        writer.name("p01_2")
        stringAdapter.toJson(writer, value.p1_2)
        writer.name("p01_3")
        stringAdapter.toJson(writer, value.p1_3)
        writer.name("p04")
        stringAdapter.toJson(writer, value.p4)
        writer.name("p05")
        stringAdapter.toJson(writer, value.p5)
        writer.name("p07")
        stringAdapter.toJson(writer, value.p7)
        writer.name("p08")
        stringAdapter.toJson(writer, value.p8)
        writer.name("p09")
        stringAdapter.toJson(writer, value.p9)
        writer.name("p10")
        stringAdapter.toJson(writer, value.p10)
        writer.name("p13_1_1")
        stringAdapter.toJson(writer, value.p13_1_1)
        writer.name("p13_1_2")
        stringAdapter.toJson(writer, value.p13_1_2)
        writer.name("p13_2")
        stringAdapter.toJson(writer, value.p13_2)
        writer.name("p16")
        stringAdapter.toJson(writer, value.p16)
        writer.name("p18")
        stringAdapter.toJson(writer, value.p18)
        writer.name("p19")
        stringAdapter.toJson(writer, value.p19)
        writer.name("p21")
        stringAdapter.toJson(writer, value.p21)
        writer.name("p23")
        stringAdapter.toJson(writer, value.p23)
        writer.name("screen_transition")
        stringAdapter.toJson(writer, value.screenTransition)
        writer.name("display_recommend")
        stringAdapter.toJson(writer, value.displayRecommend)
        writer.name("contents_count")
        stringAdapter.toJson(writer, value.contentsCount)
        writer.name("total")
        stringAdapter.toJson(writer, value.total)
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
