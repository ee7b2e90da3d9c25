package app.model

import app.model2.GenreId

/**
 * 장르
 * @property genreId 장르 ID
 * @property name 장르 이름
 */
data class Genre(
  val genreId: GenreId,
  val name: String
)
