/*
 * Maps BpAppStartupTimeNoCache to and from a JSON object of 24 string-valued keys, using the same
 * key set and flow as the related startup-time adapters. Moshi is used only to get the String
 * adapter that all members share. During reading, options turns each key into an index, the when
 * branch stores the value in one local, and the locals become constructor arguments by position.
 * During writing, the keys come out in that same order, so the four places listing fields must be
 * kept in step.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.lanretix.android.lismobookstore.domain.entity.json.FirebaseEventSendValueSetting.BpAppStartupTimeNoCache
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppStartupTimeNoCacheJsonAdapter(moshi: Moshi) : JsonAdapter<BpAppStartupTimeNoCache>() {
    /**
     * Position here is the index selectName returns: "p09" is 6, "p13_1_2" is 9, "network" is 21.
     * The key "display_recommend" feeds displayRecommend.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("p01_2", "p01_3", "p04", "p05", "p07", "p08", "p09", "p10", "p13_1_1", "p13_1_2", "p13_2", "p16", "p18", "p19", "p21", "p23", "screen_transition", "display_recommend", "contents_count", "total", "coretoken", "network", "memory", "disk")

    /**
     * A single String adapter is enough because each member is a String; "p1_2" accompanies the
     * Moshi lookup and is not a per-member setting.
     */
    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "p1_2")

    override fun fromJson(reader: JsonReader): BpAppStartupTimeNoCache {
        // A null start means any key the input lacks stays null in the built value.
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
            // For "p13_1_1" this yields 8 and fills p13_1_1; a duplicate key simply overwrites, so
            // the last occurrence is kept.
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
                    // On -1 the unmatched name and its entire value are skipped, so an unexpected
                    // nested structure does not leave the reader mid-value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are positional in options order; a swapped pair would compile and still
        // misassign the values.
        return BpAppStartupTimeNoCache(p1_2, p1_3, p4, p5, p7, p8, p9, p10, p13_1_1, p13_1_2, p13_2, p16, p18, p19, p21, p23, screenTransition, displayRecommend, contentsCount, total, coreToken, network, memory, disk)
    }

    override fun toJson(writer: JsonWriter, cache: BpAppStartupTimeNoCache?) {
        // This adapter refuses a null root value; producing JSON null requires wrapping it with
        // nullSafe().
        if (cache == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key literal duplicates an entry in options, so both must be edited together when a
        // key changes.
        writer.name("p01_2")
        this.stringAdapter.toJson(writer, cache.p1_2)
        writer.name("p01_3")
        this.stringAdapter.toJson(writer, cache.p1_3)
        writer.name("p04")
        this.stringAdapter.toJson(writer, cache.p4)
        writer.name("p05")
        this.stringAdapter.toJson(writer, cache.p5)
        writer.name("p07")
        this.stringAdapter.toJson(writer, cache.p7)
        writer.name("p08")
        this.stringAdapter.toJson(writer, cache.p8)
        writer.name("p09")
        this.stringAdapter.toJson(writer, cache.p9)
        writer.name("p10")
        this.stringAdapter.toJson(writer, cache.p10)
        writer.name("p13_1_1")
        this.stringAdapter.toJson(writer, cache.p13_1_1)
        writer.name("p13_1_2")
        this.stringAdapter.toJson(writer, cache.p13_1_2)
        writer.name("p13_2")
        this.stringAdapter.toJson(writer, cache.p13_2)
        writer.name("p16")
        this.stringAdapter.toJson(writer, cache.p16)
        writer.name("p18")
        this.stringAdapter.toJson(writer, cache.p18)
        writer.name("p19")
        this.stringAdapter.toJson(writer, cache.p19)
        writer.name("p21")
        this.stringAdapter.toJson(writer, cache.p21)
        writer.name("p23")
        this.stringAdapter.toJson(writer, cache.p23)
        writer.name("screen_transition")
        this.stringAdapter.toJson(writer, cache.screenTransition)
        writer.name("display_recommend")
        this.stringAdapter.toJson(writer, cache.displayRecommend)
        writer.name("contents_count")
        this.stringAdapter.toJson(writer, cache.contentsCount)
        writer.name("total")
        this.stringAdapter.toJson(writer, cache.total)
        writer.name("coretoken")
        this.stringAdapter.toJson(writer, cache.coreToken)
        writer.name("network")
        this.stringAdapter.toJson(writer, cache.network)
        writer.name("memory")
        this.stringAdapter.toJson(writer, cache.memory)
        writer.name("disk")
        this.stringAdapter.toJson(writer, cache.disk)
        writer.endObject()
    }

    /**
     * 75 equals 21 for "GeneratedJsonAdapter(", 53 for the type name and 1 for ")", so the builder
     * never grows.
     */
    override fun toString() = buildString(75) {
        append("GeneratedJsonAdapter(")
        append("FirebaseEventSendValueSetting.BpAppStartupTimeNoCache")
        append(')')
    }
}
