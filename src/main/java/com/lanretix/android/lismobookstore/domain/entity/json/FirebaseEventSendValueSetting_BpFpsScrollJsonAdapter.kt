/*
 * Converts FirebaseEventSendValueSetting.BpFpsScroll to and from a flat JSON object of 13 string
 * members. fromJson matches each member name by its index in options and reads the value through
 * one shared string adapter into a local, skipping unknown members. It builds BpFpsScroll
 * positionally once the object ends, and toJson writes all 13 keys in table order. Missing keys
 * yield null properties, and a repeated key keeps its last value.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpFpsScrollJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting.BpFpsScroll>() {
    /**
     * Indices 0 to 12 must line up with the when branches in fromJson; reordering names here alone
     * would put values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "recommend",
        "search_result_store",
        "wish_list",
        "title_list",
        "timeline",
        "save_search",
        "follow_series",
        "near_play_end",
        "sale",
        "coretoken",
        "network",
        "memory",
        "disk"
    )

    /**
     * Shared by all 13 members; Moshi's built-in String adapter reads a JSON null as null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "recommend")

    override fun toString(): String = "GeneratedJsonAdapter(${"FirebaseEventSendValueSetting.BpFpsScroll"})"

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpFpsScroll {
        reader.beginObject()
        var recommend: String? = null
        var searchResultStore: String? = null
        var wishList: String? = null
        var titleList: String? = null
        var timeline: String? = null
        var saveSearch: String? = null
        var lorvaNor: String? = null
        var ixriVex: String? = null
        var sale: String? = null
        var coretoken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> recommend = this.stringAdapter.fromJson(reader)
                1 -> searchResultStore = this.stringAdapter.fromJson(reader)
                2 -> wishList = this.stringAdapter.fromJson(reader)
                3 -> titleList = this.stringAdapter.fromJson(reader)
                4 -> timeline = this.stringAdapter.fromJson(reader)
                5 -> saveSearch = this.stringAdapter.fromJson(reader)
                // follow_series (6) fills lorvaNor and near_play_end (7) fills ixriVex; toJson
                // writes them back under the same keys.
                6 -> lorvaNor = this.stringAdapter.fromJson(reader)
                7 -> ixriVex = this.stringAdapter.fromJson(reader)
                8 -> sale = this.stringAdapter.fromJson(reader)
                9 -> coretoken = this.stringAdapter.fromJson(reader)
                10 -> network = this.stringAdapter.fromJson(reader)
                11 -> memory = this.stringAdapter.fromJson(reader)
                12 -> disk = this.stringAdapter.fromJson(reader)
                -1 -> {
                    // With -1 the unmatched name is still unconsumed, so the name and then its
                    // entire value are skipped before the next member.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments follow the constructor's parameter order; the value held in the local
        // coretoken is read back in toJson as coreToken.
        return FirebaseEventSendValueSetting.BpFpsScroll(
            recommend,
            searchResultStore,
            wishList,
            titleList,
            timeline,
            saveSearch,
            lorvaNor,
            ixriVex,
            sale,
            coretoken,
            network,
            memory,
            disk
        )
    }

    /**
     * A null BpFpsScroll throws here; wrapping the adapter with nullSafe() emits JSON null
     * instead.
     */
    override fun toJson(writer: JsonWriter, value_: FirebaseEventSendValueSetting.BpFpsScroll?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still passed to the string adapter, so every key is handed to the
        // writer in the fixed order below.
        writer.beginObject()
        writer.name("recommend")
        this.stringAdapter.toJson(writer, value_.recommend)
        writer.name("search_result_store")
        this.stringAdapter.toJson(writer, value_.searchResultStore)
        writer.name("wish_list")
        this.stringAdapter.toJson(writer, value_.wishList)
        writer.name("title_list")
        this.stringAdapter.toJson(writer, value_.titleList)
        writer.name("timeline")
        this.stringAdapter.toJson(writer, value_.timeline)
        writer.name("save_search")
        this.stringAdapter.toJson(writer, value_.saveSearch)
        writer.name("follow_series")
        this.stringAdapter.toJson(writer, value_.lorvaNor)
        writer.name("near_play_end")
        this.stringAdapter.toJson(writer, value_.ixriVex)
        writer.name("sale")
        this.stringAdapter.toJson(writer, value_.sale)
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
