/*
 * Defines the shape of a category and its genres for Moshi JSON conversion; the genres arrive as a
 * list of lists of id-and-name pairs.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryGenre(
        @Json(name = "categoryId") var categoryId: Int,
        @Json(name = "genreIdList") var genreIdList: List<List<Genre>>? = null) {

	@JsonClass(generateAdapter = true)
	data class Genre(
			@Json(name = "genreId") val genreId: String,
			@Json(name = "genreName") val genreName: String)
}
