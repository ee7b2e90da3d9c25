/*
 * Extends the product-API response with a list of assortment tag categories. Each category holds
 * counts, child category ids and genre groups, and resultCode is derived from the raw result
 * string.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json

class GetBpasSortTagCategoryResponse : ProductApiResponse() {
    @Json(name = "bpAssortTagCategoryInfo")
    var bpAssortTagCategoryInfo: List<BpAssortTagCategoryInfo>? = null

    /**
     * A null or empty result yields code 2 without parsing; any other string is passed to
     * ResultCodeRepositoryImpl.parseResultCodeFromProductApi.
     */
    override val resultCode: Int get() {
        return if (result.isNullOrEmpty()) {
            2
        } else ResultCodeRepositoryImpl.parseResultCodeFromProductApi(result)
    }

    data class BpAssortTagCategoryInfo(
        @Json(name = "categoryId")
        var categoryId: Int? = 0,

        @Json(name = "categoryName")
        var categoryName: String? = null,

        @Json(name = "count")
        var count: Int? = 0,

        @Json(name = "isAdult")
        var isAdult: Boolean? = true,

        @Json(name = "childCategories")
        var childCategories: List<Int>? = null,

        @Json(name = "genreIds")
        var genreIds: List<List<GenreIds>>? = null
    )

    /**
     * Appears in genreIds as a list of lists, so each category carries groups of genres.
     */
    data class GenreIds(
        @Json(name = "genreId")
        var genreId: String? = null,

        @Json(name = "genreName")
        var genreName: String? = null,

        @Json(name = "count")
        var count: Int? = 0
    )
}
