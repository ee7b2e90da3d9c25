/*
 * Reads and writes a BpAppStartupTime as a JSON object of 24 string members, with the same keys
 * and the same flow as the other startup-time adapters. Moshi supplies a single String adapter
 * that every member shares. fromJson maps each incoming key through options to a slot index, fills
 * the matching local, and builds the value from those locals by position. toJson writes the keys
 * back in that same order. This keeps options, the when branches, the constructor call and the
 * name calls in lockstep.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting.BpAppStartupTime
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppStartupTimeJsonAdapter(moshi: Moshi) : JsonAdapter<BpAppStartupTime>() {
    /**
     * The order defines the indices used by fromJson: "p01_3" is 1, "contents_count" is 18,
     * "memory" is 22. Some keys are spelled differently from their properties, for example "p04"
     * goes to p4.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("p01_2", "p01_3", "p04", "p05", "p07", "p08", "p09", "p10", "p13_1_1", "p13_1_2", "p13_2", "p16", "p18", "p19", "p21", "p23", "screen_transition", "display_recommend", "contents_count", "total", "coretoken", "network", "memory", "disk")

    /**
     * All properties are Strings, so this one adapter handles every read and write; the field name
     * "p1_2" is only passed along with the Moshi lookup.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "p1_2")

    override fun fromJson(reader: JsonReader): BpAppStartupTime {
        // Locals default to null, so absent keys produce null properties rather than a failure.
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
            // For "total" this yields 19 and sets total; a repeated key replaces the value read
            // earlier.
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
                    // A -1 result means the key is not in options; skipping the name and then the
                    // value, whatever its depth, keeps the reader aligned on the next member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Constructor arguments follow options order; a mismatch would put values in the wrong
        // properties without any error.
        return BpAppStartupTime(p1_2, p1_3, p4, p5, p7, p8, p9, p10, p13_1_1, p13_1_2, p13_2, p16, p18, p19, p21, p23, screenTransition, displayRecommend, contentsCount, total, coreToken, network, memory, disk)
    }

    override fun toJson(writer: JsonWriter, time: BpAppStartupTime?) {
        // Only the object itself is checked for null here; the nullSafe() wrapper named in the
        // message is what allows writing a JSON null.
        if (time == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Names are written as literal strings in options order, so a key change must also be made
        // in options.
        writer.name("p01_2")
        this.stringAdapter.toJson(writer, time.p1_2)
        writer.name("p01_3")
        this.stringAdapter.toJson(writer, time.p1_3)
        writer.name("p04")
        this.stringAdapter.toJson(writer, time.p4)
        writer.name("p05")
        this.stringAdapter.toJson(writer, time.p5)
        writer.name("p07")
        this.stringAdapter.toJson(writer, time.p7)
        writer.name("p08")
        this.stringAdapter.toJson(writer, time.p8)
        writer.name("p09")
        this.stringAdapter.toJson(writer, time.p9)
        writer.name("p10")
        this.stringAdapter.toJson(writer, time.p10)
        writer.name("p13_1_1")
        this.stringAdapter.toJson(writer, time.p13_1_1)
        writer.name("p13_1_2")
        this.stringAdapter.toJson(writer, time.p13_1_2)
        writer.name("p13_2")
        this.stringAdapter.toJson(writer, time.p13_2)
        writer.name("p16")
        this.stringAdapter.toJson(writer, time.p16)
        writer.name("p18")
        this.stringAdapter.toJson(writer, time.p18)
        writer.name("p19")
        this.stringAdapter.toJson(writer, time.p19)
        writer.name("p21")
        this.stringAdapter.toJson(writer, time.p21)
        writer.name("p23")
        this.stringAdapter.toJson(writer, time.p23)
        writer.name("screen_transition")
        this.stringAdapter.toJson(writer, time.screenTransition)
        writer.name("display_recommend")
        this.stringAdapter.toJson(writer, time.displayRecommend)
        writer.name("contents_count")
        this.stringAdapter.toJson(writer, time.contentsCount)
        writer.name("total")
        this.stringAdapter.toJson(writer, time.total)
        writer.name("coretoken")
        this.stringAdapter.toJson(writer, time.coreToken)
        writer.name("network")
        this.stringAdapter.toJson(writer, time.network)
        writer.name("memory")
        this.stringAdapter.toJson(writer, time.memory)
        writer.name("disk")
        this.stringAdapter.toJson(writer, time.disk)
        writer.endObject()
    }

    /**
     * 68 is the exact length: 21 for "GeneratedJsonAdapter(", 46 for the type name and 1 for the
     * closing ")".
     */
    override fun toString() = buildString(68) {
        append("GeneratedJsonAdapter(")
        append("FirebaseEventSendValueSetting.BpAppStartupTime")
        append(')')
    }
}
