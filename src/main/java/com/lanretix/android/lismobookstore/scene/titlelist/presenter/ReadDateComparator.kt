/*
 * Sorts SimpleTitleEntity items by readDate in descending order, since the operands are reversed,
 * so null dates come last.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class ReadDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as SimpleTitleEntity).readDate,
            (o1 as SimpleTitleEntity).readDate
        )
    }
}
