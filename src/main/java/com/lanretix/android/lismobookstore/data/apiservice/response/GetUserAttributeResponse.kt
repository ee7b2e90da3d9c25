/*
 * Models the user-attribute response, where retrievedData carries one raw info string whose
 * meaning depends on the attribute type requested. Callers must run parseInfo with that type after
 * deserialization to fill favorites, safeSearch or passCode, or to narrow info itself for the
 * repro setting. Until then, the derived fields stay null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import android.text.TextUtils

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import app.util.LogUtils

@JsonClass(generateAdapter = true)
class GetUserAttributeResponse : CoreApiResponse() {

    companion object {
        const val PASS_CODE_KEY = "hash"
        const val SAFE_SEARCH_ON = "1"
        const val SAFE_SEARCH_OFF = "0"
    }

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "info") var info: String? = null
    ) {

        /**
         * These three fields are not JSON properties; each is set only by parseInfo for its
         * matching type.
         */
        var favorites: Favorites? = null
        var safeSearch: Boolean? = null
        var passCode: String? = null

        /**
         * Reads info as a JSON object of string values and returns its "hash" entry. It returns
         * null when info is null or the key is missing, and a Moshi parse error on malformed JSON
         * is not caught here.
         */
        private fun parsePassCode(info: String?): String? {
            return info?.let {
                val mapType = Types.newParameterizedType(Map::class.java,
                    String::class.java, String::class.java)
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                moshi.adapter<Map<String, String>>(mapType)
                    ?.fromJson(it)
            }?.get(PASS_CODE_KEY)
        }

        /**
         * Empty or null info gives null. Info such as {"favorite":[]} or {} parses as
         * EmptyFavorites and yields an empty map. Info such as {"favorite":{"A1":{"date":"x"}}}
         * fails the list form and is read as the map form; a failure there propagates.
         */
        private fun parseUserFavorites(info: String?): Favorites? {
            return info?.takeIf {
                it.isNotEmpty()
            }?.let {
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                // 空のお気に入り（リスト形式）として読めればお気に入りなし、読めなければマップ形式として解析する
                return@let try {
                    val favoriteEmptyData = moshi
                        .adapter(EmptyFavorites::class.java)
                        .fromJson(it)
                    LogUtils.logMessage("parseUserFavorites() : favoriteEmptyData = $favoriteEmptyData")
                    Favorites(emptyMap())
                } catch (exception: Exception) {
                    moshi
                        .adapter(Favorites::class.java)
                        .fromJson(it)
                }
            }
        }

        /**
         * Returns info unchanged only when it parses as the integer 0 or 1. For example, "1"
         * returns "1", "2" is logged and returns null, and "abc" logs the NumberFormatException
         * and returns null.
         */
        private fun parseUserReproSettings(info: String?): String? {
            if (TextUtils.isEmpty(info).not()) {
                try {
                    val settingVal = info!!.toInt()
                    if (settingVal != 0 && settingVal != 1) {
                        LogUtils.logMessage("GetUserAttributeResponse info is not Repro setting values. info=$info")
                    } else {
                        return info
                    }
                } catch (e: NumberFormatException) {
                    LogUtils.printError(e)
                }
            }
            return null
        }

        private fun parseUserSafeSearch(info: String?): Boolean? {
            // "1" maps to true and "0" maps to false; any other non-empty string, or empty or null
            // info, gives null.
            return info?.takeIf { it.isNotEmpty() }?.let {
                return@let when(it) {
                    SAFE_SEARCH_ON -> true
                    SAFE_SEARCH_OFF -> false
                    else -> null
                }
            }
        }

        fun parseInfo(type: ApiServiceEntity.GetUerAttributeInfoType) {
            when(type) {
                ApiServiceEntity.GetUerAttributeInfoType.USER_FAVORITES -> {
                    favorites = parseUserFavorites(info)
                }
                ApiServiceEntity.GetUerAttributeInfoType.USER_REPRO_SETTING -> {
                    // Info is overwritten with the parse result, so an invalid value becomes null,
                    // while empty or null info is left untouched.
                    info?.takeIf { it.isNotEmpty() }?.let { info = parseUserReproSettings(it) }
                }
                ApiServiceEntity.GetUerAttributeInfoType.USER_SAFE_SEARCH -> {
                    safeSearch = parseUserSafeSearch(info)
                }
                ApiServiceEntity.GetUerAttributeInfoType.USER_PASS_CODE -> {
                    passCode = parsePassCode(info)
                }
                else -> {}
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class EmptyFavorites(
        @Json(name = "favorite") val favorite: List<String>? = null
    )

    @JsonClass(generateAdapter = true)
    data class Favorites(
        @Json(name = "favorite") val favorite: Map<String, Favorites.Data>? = null
    ) {
        @JsonClass(generateAdapter = true)
        data class Data(
            @Json(name = "date") val date: String? = null
        )

        /**
         * Each favorite aid is a key of the map, so the list is empty when favorite is null.
         */
        fun getAidList(): List<String> {
            return favorite?.keys?.toList() ?: emptyList()
        }
    }
}
