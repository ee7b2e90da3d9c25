package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

// ジャンル順
internal class GenreOrderKey(
  private val genreOrder: List<Pair<String, Int>>
) : (Entities.SimpleTitleEntity) -> Comparable<*>? {
  override fun invoke(entity: Entities.SimpleTitleEntity): Comparable<*>? {
    val size = genreOrder.size
    var genre = 0
    // For duplicate genre entries, the first match wins.
    for ((value1, value2) in genreOrder) {
      if (value1 == entity.genre) {
        genre = value2
        break
      }
    }
    // E.g. three entries and a genre mapped to 2 give 1; an unlisted genre gives 3.
    return size - genre
  }
}
