/*
 * Orders SimpleTitleEntity items by readDate, latest first since rhs is compared to lhs; null
 * counts as smallest, so those titles sort last.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class ReadDateComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int =
        compareValues((rhs as SimpleTitleEntity).readDate, (lhs as SimpleTitleEntity).readDate)
}
