/*
 * Returns a title's authorRead as its sort key, nullable, in the selector shape
 * KeySelectorComparator takes.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

object AuthorReadSelector : (SimpleTitleEntity) -> Comparable<*>? {
    override fun invoke(title: SimpleTitleEntity): Comparable<*>? = title.authorRead
}
