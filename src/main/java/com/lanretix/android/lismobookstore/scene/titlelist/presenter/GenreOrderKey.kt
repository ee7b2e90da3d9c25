/*
 * Turns a title's genre into a numeric sort key: genre list size minus the rank paired with that
 * genre name, or minus 0 when the genre is not listed.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

// ジャンル順
internal class GenreOrderKey(
  private val genreOrder: List<Pair<String, Int>>
) : (Entities.SimpleTitleEntity) -> Comparable<*>? {
  override fun invoke(entity: Entities.SimpleTitleEntity): Comparable<*>? {
    val size = genreOrder.size
    var genre = 0
    for ((genreName, rank) in genreOrder) {
      if (genreName == entity.genre) {
        genre = rank
        break
      }
    }
    // Example: with ("A",1),("B",2),("C",3), genre B gives 3-2=1, C gives 0, and an unlisted genre
    // gives 3, so unlisted genres sort last in ascending order.
    return size - genre
  }
}
