/*
 * Holds a push-result report reply decoded by Moshi, with status fields plus an optional nested
 * content object. All properties are nullable with null defaults, so missing JSON keys leave them
 * null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json

data class OpoPushResultReportResponse(
        @Json(name = "ver") var verion: String? = null,
        @Json(name = "status") var status: String? = null,
        @Json(name = "code") var code: String? = null,
        @Json(name = "content") var content: AdditionalContents? = null,
        @Json(name = "message") var message: String? = null
) {

    /**
     * Each property is read from a one-letter JSON key, a through g in declaration order. Renaming
     * a property keeps decoding intact, while changing a key stops that value from being read.
     */
    data class AdditionalContents(
            @Json(name = "a") var mOpoId: String? = null,
            @Json(name = "b") var mTitle: String? = null,
            @Json(name = "c") var mContents: String? = null,
            @Json(name = "d") var mUrl: String? = null,
            @Json(name = "e") var mImg: String? = null,
            @Json(name = "f") var mAdditionalFrag: String? = null,
            @Json(name = "g") var mFreeSpace: String? = null
    ) {

        override fun toString(): String {
            return "AdditionalContents(mOpoId=$mOpoId, mTitle=$mTitle, mContents=$mContents, mUrl=$mUrl, mImg=$mImg, mAdditionalFrag=$mAdditionalFrag, mFreeSpace=$mFreeSpace)"
        }
    }

    override fun toString(): String {
        return "OpoPushResultReportResponse(verion=$verion, status=$status, code=$code, content=$content, message=$message)"
    }
}
