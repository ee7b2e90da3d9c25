package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

/**
 * Returns a title's genre as its sort key, nullable, in the selector shape KeySelectorComparator
 * takes.
 */
object GenreSelector : (SimpleTitleEntity) -> Comparable<*>? {
    override fun invoke(title: SimpleTitleEntity): Comparable<*>? = title.genre
}
