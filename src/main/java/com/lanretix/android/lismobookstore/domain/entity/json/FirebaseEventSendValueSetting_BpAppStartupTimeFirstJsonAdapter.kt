/*
 * Converts a BpAppStartupTimeFirst value to and from a flat JSON object with 24 string members,
 * using the Moshi instance only to get one shared String adapter. When reading, each key is
 * matched to an index in options, the index picks the local that receives the value, and the
 * locals go to the constructor by position. When writing, the same keys are emitted in the same
 * order. The key list, the when branches, the constructor arguments and the writer calls are tied
 * together only by position or repeated strings, so they must change together.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting.BpAppStartupTimeFirst
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppStartupTimeFirstJsonAdapter(moshi: Moshi) : JsonAdapter<BpAppStartupTimeFirst>() {
    /**
     * selectName returns a position in this list, so "p01_2" is 0, "p13_2" is 10 and "disk" is 23;
     * the keys differ from the property names, so "p01_2" fills p1_2 and "coretoken" fills
     * coreToken.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("p01_2", "p01_3", "p04", "p05", "p07", "p08", "p09", "p10", "p13_1_1", "p13_1_2", "p13_2", "p16", "p18", "p19", "p21", "p23", "screen_transition", "display_recommend", "contents_count", "total", "coretoken", "network", "memory", "disk")

    /**
     * One adapter serves all 24 members because every property read or written here is a String;
     * the "p1_2" argument goes to Moshi with the lookup and does not limit which members use it.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "p1_2")

    override fun fromJson(reader: JsonReader): BpAppStartupTimeFirst {
        // Every member starts as null, so a key missing from the input reaches the constructor as
        // null instead of causing an error.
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
        reader.beginObject()
        while (reader.hasNext()) {
            // For the key "screen_transition" this yields 16, and the value lands in
            // screenTransition; a key that appears twice overwrites the earlier value, so the last
            // one wins.
            when (reader.selectName(this.options)) {
                0 -> p1_2 = this.stringAdapter.fromJson(reader)
                1 -> p1_3 = this.stringAdapter.fromJson(reader)
                2 -> p4 = this.stringAdapter.fromJson(reader)
                3 -> p5 = this.stringAdapter.fromJson(reader)
                4 -> p7 = this.stringAdapter.fromJson(reader)
                5 -> p8 = this.stringAdapter.fromJson(reader)
                6 -> p9 = this.stringAdapter.fromJson(reader)
                7 -> p10 = this.stringAdapter.fromJson(reader)
                8 -> p13_1_1 = this.stringAdapter.fromJson(reader)
                9 -> p13_1_2 = this.stringAdapter.fromJson(reader)
                10 -> p13_2 = this.stringAdapter.fromJson(reader)
                11 -> p16 = this.stringAdapter.fromJson(reader)
                12 -> p18 = this.stringAdapter.fromJson(reader)
                13 -> p19 = this.stringAdapter.fromJson(reader)
                14 -> p21 = this.stringAdapter.fromJson(reader)
                15 -> p23 = this.stringAdapter.fromJson(reader)
                16 -> screenTransition = this.stringAdapter.fromJson(reader)
                17 -> displayRecommend = this.stringAdapter.fromJson(reader)
                18 -> contentsCount = this.stringAdapter.fromJson(reader)
                19 -> total = this.stringAdapter.fromJson(reader)
                20 -> coreToken = this.stringAdapter.fromJson(reader)
                21 -> network = this.stringAdapter.fromJson(reader)
                22 -> memory = this.stringAdapter.fromJson(reader)
                23 -> disk = this.stringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key gives -1; both its name and its whole value, nested objects
                    // or arrays included, are consumed so the next hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are matched by position in options order, so reordering either list swaps
        // fields without any error.
        return BpAppStartupTimeFirst(p1_2, p1_3, p4, p5, p7, p8, p9, p10, p13_1_1, p13_1_2, p13_2, p16, p18, p19, p21, p23, screenTransition, displayRecommend, contentsCount, total, coreToken, network, memory, disk)
    }

    override fun toJson(writer: JsonWriter, value: BpAppStartupTimeFirst?) {
        // A null top-level value throws; callers that must write JSON null wrap this adapter with
        // nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Key strings are repeated here, not read from options, so renaming a key means editing
        // both places.
        writer.name("p01_2")
        this.stringAdapter.toJson(writer, value.p1_2)
        writer.name("p01_3")
        this.stringAdapter.toJson(writer, value.p1_3)
        writer.name("p04")
        this.stringAdapter.toJson(writer, value.p4)
        writer.name("p05")
        this.stringAdapter.toJson(writer, value.p5)
        writer.name("p07")
        this.stringAdapter.toJson(writer, value.p7)
        writer.name("p08")
        this.stringAdapter.toJson(writer, value.p8)
        writer.name("p09")
        this.stringAdapter.toJson(writer, value.p9)
        writer.name("p10")
        this.stringAdapter.toJson(writer, value.p10)
        writer.name("p13_1_1")
        this.stringAdapter.toJson(writer, value.p13_1_1)
        writer.name("p13_1_2")
        this.stringAdapter.toJson(writer, value.p13_1_2)
        writer.name("p13_2")
        this.stringAdapter.toJson(writer, value.p13_2)
        writer.name("p16")
        this.stringAdapter.toJson(writer, value.p16)
        writer.name("p18")
        this.stringAdapter.toJson(writer, value.p18)
        writer.name("p19")
        this.stringAdapter.toJson(writer, value.p19)
        writer.name("p21")
        this.stringAdapter.toJson(writer, value.p21)
        writer.name("p23")
        this.stringAdapter.toJson(writer, value.p23)
        writer.name("screen_transition")
        this.stringAdapter.toJson(writer, value.screenTransition)
        writer.name("display_recommend")
        this.stringAdapter.toJson(writer, value.displayRecommend)
        writer.name("contents_count")
        this.stringAdapter.toJson(writer, value.contentsCount)
        writer.name("total")
        this.stringAdapter.toJson(writer, value.total)
        writer.name("coretoken")
        this.stringAdapter.toJson(writer, value.coreToken)
        writer.name("network")
        this.stringAdapter.toJson(writer, value.network)
        writer.name("memory")
        this.stringAdapter.toJson(writer, value.memory)
        writer.name("disk")
        this.stringAdapter.toJson(writer, value.disk)
        writer.endObject()
    }

    /**
     * Capacity 73 is the exact result length: 21 for "GeneratedJsonAdapter(", 51 for the type name
     * and 1 for ")".
     */
    override fun toString() = buildString(73) {
        append("GeneratedJsonAdapter(")
        append("FirebaseEventSendValueSetting.BpAppStartupTimeFirst")
        append(')')
    }
}
