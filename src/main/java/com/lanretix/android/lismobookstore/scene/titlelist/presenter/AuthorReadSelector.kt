/*
 * Returns a title's author reading as a nullable sort key, for ordering titles by author.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

internal object AuthorReadSelector :
  (Entities.SimpleTitleEntity) -> Comparable<*>? {
    override fun invoke(title: Entities.SimpleTitleEntity): Comparable<*>? {
      return title.authorRead
    }
  }
