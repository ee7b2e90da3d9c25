/*
 * Converts FirebaseEventSendValueSetting.BpFpsDisplay to and from a flat JSON object of 26 string
 * members keyed in snake_case. fromJson reads members in any order and matches each name against
 * the options table by index. It reads the value with one shared string adapter into a local, then
 * passes all locals positionally to the BpFpsDisplay constructor once the object closes. toJson
 * writes the same 26 keys back in the table's order. Keys absent from the input leave their
 * property null, so neither direction requires any key to be present.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * The Moshi instance is only used during construction to look up the string adapter; it is not
 * stored.
 */
class FirebaseEventSendValueSetting_BpFpsDisplayJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting.BpFpsDisplay>() {
    /**
     * Position in this table is what fromJson's when branches switch on: 0 is recommend_wish_count
     * and 25 is disk. Inserting, removing or reordering a name here without changing those
     * branches sends every later value to the wrong local. "recommend_sale" (6) and "sale" (21)
     * are separate keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "recommend_wish_count",
        "recommend_unlimited_status",
        "recommend_point",
        "recommend_new",
        "recommend_follow_new",
        "recommend_for_you",
        "recommend_sale",
        "recommend_free",
        "recommend_wish",
        "recommend_ranking",
        "recommend_unlimited",
        "recommend_saved_search",
        "search_result_store",
        "wish_list",
        "title_list",
        "title_list_switch",
        "timeline",
        "save_search_criteria",
        "save_search_image",
        "follow_series",
        "near_play_end",
        "sale",
        "coretoken",
        "network",
        "memory",
        "disk"
    )

    /**
     * One adapter serves all 26 members, and the third argument only labels the lookup in Moshi's
     * error messages. Moshi's built-in String adapter reads a JSON null as null rather than
     * failing.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "recommendWishCount")

    /**
     * Label shown when the adapter is printed, for example in Moshi's error messages about adapter
     * chains.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"FirebaseEventSendValueSetting.BpFpsDisplay"})"

    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpFpsDisplay {
        // beginObject throws if the next token is not an object, so a JSON array or a bare null
        // here fails instead of producing an empty BpFpsDisplay.
        reader.beginObject()
        // Every local starts null: a key that never appears leaves its property null, and a key
        // that appears twice keeps the last value read.
        var recommendWishCount: String? = null
        var recommendUnlimitedStatus: String? = null
        var recommendPoint: String? = null
        var recommendNew: String? = null
        var recommendFollowNew: String? = null
        var recommendForYou: String? = null
        var recommendSale: String? = null
        var recommendFree: String? = null
        var recommendWish: String? = null
        var recommendRanking: String? = null
        var recommendUnlimited: String? = null
        var recommendSavedSearch: String? = null
        var searchResultStore: String? = null
        var wishList: String? = null
        var titleList: String? = null
        var titleListSwitch: String? = null
        var timeline: String? = null
        var saveSearchCriteria: String? = null
        var saveSearchImage: String? = null
        var lorvaNor: String? = null
        var ixriVex: String? = null
        var sale: String? = null
        var coretoken: String? = null
        var network: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // selectName returns the matched position in options and consumes the name, or returns
            // -1 and leaves the name pending when it is not in the table.
            when (reader.selectName(this.options)) {
                0 -> recommendWishCount = this.stringAdapter.fromJson(reader)
                1 -> recommendUnlimitedStatus = this.stringAdapter.fromJson(reader)
                2 -> recommendPoint = this.stringAdapter.fromJson(reader)
                3 -> recommendNew = this.stringAdapter.fromJson(reader)
                4 -> recommendFollowNew = this.stringAdapter.fromJson(reader)
                5 -> recommendForYou = this.stringAdapter.fromJson(reader)
                6 -> recommendSale = this.stringAdapter.fromJson(reader)
                7 -> recommendFree = this.stringAdapter.fromJson(reader)
                8 -> recommendWish = this.stringAdapter.fromJson(reader)
                9 -> recommendRanking = this.stringAdapter.fromJson(reader)
                10 -> recommendUnlimited = this.stringAdapter.fromJson(reader)
                11 -> recommendSavedSearch = this.stringAdapter.fromJson(reader)
                12 -> searchResultStore = this.stringAdapter.fromJson(reader)
                13 -> wishList = this.stringAdapter.fromJson(reader)
                14 -> titleList = this.stringAdapter.fromJson(reader)
                15 -> titleListSwitch = this.stringAdapter.fromJson(reader)
                16 -> timeline = this.stringAdapter.fromJson(reader)
                17 -> saveSearchCriteria = this.stringAdapter.fromJson(reader)
                18 -> saveSearchImage = this.stringAdapter.fromJson(reader)
                // Index 19 is follow_series and 20 is near_play_end; their values go into lorvaNor
                // and ixriVex, which toJson reads back under the same two keys.
                19 -> lorvaNor = this.stringAdapter.fromJson(reader)
                20 -> ixriVex = this.stringAdapter.fromJson(reader)
                21 -> sale = this.stringAdapter.fromJson(reader)
                22 -> coretoken = this.stringAdapter.fromJson(reader)
                23 -> network = this.stringAdapter.fromJson(reader)
                24 -> memory = this.stringAdapter.fromJson(reader)
                25 -> disk = this.stringAdapter.fromJson(reader)
                -1 -> {
                    // The unknown name is still pending, so it is skipped first and then its
                    // value. skipValue discards a whole nested value, so {"extra":{"a":1}} is
                    // passed over entirely.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace leaves the reader on the token after this object, so an
        // enclosing adapter can continue from there.
        reader.endObject()
        // Arguments are positional, so this list must follow the constructor's parameter order.
        // The local coretoken fills the slot that toJson reads back as coreToken.
        return FirebaseEventSendValueSetting.BpFpsDisplay(
            recommendWishCount,
            recommendUnlimitedStatus,
            recommendPoint,
            recommendNew,
            recommendFollowNew,
            recommendForYou,
            recommendSale,
            recommendFree,
            recommendWish,
            recommendRanking,
            recommendUnlimited,
            recommendSavedSearch,
            searchResultStore,
            wishList,
            titleList,
            titleListSwitch,
            timeline,
            saveSearchCriteria,
            saveSearchImage,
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
     * A null BpFpsDisplay throws here; callers that may hold null wrap the adapter with
     * nullSafe(), which writes JSON null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value_: FirebaseEventSendValueSetting.BpFpsDisplay?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each property is handed to the string adapter as it is, including nulls, and keys come
        // out in the options order whatever order the input had.
        writer.beginObject()
        writer.name("recommend_wish_count")
        this.stringAdapter.toJson(writer, value_.recommendWishCount)
        writer.name("recommend_unlimited_status")
        this.stringAdapter.toJson(writer, value_.recommendUnlimitedStatus)
        writer.name("recommend_point")
        this.stringAdapter.toJson(writer, value_.recommendPoint)
        writer.name("recommend_new")
        this.stringAdapter.toJson(writer, value_.recommendNew)
        writer.name("recommend_follow_new")
        this.stringAdapter.toJson(writer, value_.recommendFollowNew)
        writer.name("recommend_for_you")
        this.stringAdapter.toJson(writer, value_.recommendForYou)
        writer.name("recommend_sale")
        this.stringAdapter.toJson(writer, value_.recommendSale)
        writer.name("recommend_free")
        this.stringAdapter.toJson(writer, value_.recommendFree)
        writer.name("recommend_wish")
        this.stringAdapter.toJson(writer, value_.recommendWish)
        writer.name("recommend_ranking")
        this.stringAdapter.toJson(writer, value_.recommendRanking)
        writer.name("recommend_unlimited")
        this.stringAdapter.toJson(writer, value_.recommendUnlimited)
        writer.name("recommend_saved_search")
        this.stringAdapter.toJson(writer, value_.recommendSavedSearch)
        writer.name("search_result_store")
        this.stringAdapter.toJson(writer, value_.searchResultStore)
        writer.name("wish_list")
        this.stringAdapter.toJson(writer, value_.wishList)
        writer.name("title_list")
        this.stringAdapter.toJson(writer, value_.titleList)
        writer.name("title_list_switch")
        this.stringAdapter.toJson(writer, value_.titleListSwitch)
        writer.name("timeline")
        this.stringAdapter.toJson(writer, value_.timeline)
        writer.name("save_search_criteria")
        this.stringAdapter.toJson(writer, value_.saveSearchCriteria)
        writer.name("save_search_image")
        this.stringAdapter.toJson(writer, value_.saveSearchImage)
        // follow_series and near_play_end are filled from lorvaNor and ixriVex, mirroring indices
        // 19 and 20 in fromJson.
        writer.name("follow_series")
        this.stringAdapter.toJson(writer, value_.lorvaNor)
        writer.name("near_play_end")
        this.stringAdapter.toJson(writer, value_.ixriVex)
        writer.name("sale")
        this.stringAdapter.toJson(writer, value_.sale)
        // The constructor slot fed from the local coretoken is read here as coreToken.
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
