/*
 * Returns a title's genre as a nullable sort key, for ordering or grouping titles by genre.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

internal object GenreSelector :
  (Entities.SimpleTitleEntity) -> Comparable<*>? {
    override fun invoke(title: Entities.SimpleTitleEntity): Comparable<*>? {
      return title.genre
    }
  }
