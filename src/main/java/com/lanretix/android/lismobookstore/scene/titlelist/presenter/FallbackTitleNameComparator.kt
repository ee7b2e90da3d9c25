/*
 * Orders items by the primary comparator and breaks ties by titleNameRead; both items must be
 * SimpleTitleEntity or the casts throw ClassCastException.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class FallbackTitleNameComparator<T>(
    private val primary: Comparator<T>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return primary.compare(o1, o2).let { value ->
            if (value == 0) {
                // On a tie, a null titleNameRead sorts before any non-null one.
                compareValues(
                    (o1 as SimpleTitleEntity).titleNameRead,
                    (o2 as SimpleTitleEntity).titleNameRead
                )
            } else {
                value
            }
        }
    }
}
