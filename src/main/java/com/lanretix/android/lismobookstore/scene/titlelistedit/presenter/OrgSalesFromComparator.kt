/*
 * Orders SimpleTitleEntity items by orgSalesFrom, largest first because rhs is compared to lhs; a
 * null counts as 0, and any other item type fails the cast.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class OrgSalesFromComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int =
        compareValues((rhs as SimpleTitleEntity).orgSalesFrom ?: 0L, (lhs as SimpleTitleEntity).orgSalesFrom ?: 0L)
}
