/*
 * Orders SimpleTitleEntity items by purchaseDate, latest first because rhs is compared to lhs;
 * compareValues takes null as smallest, so nulls sort last.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

class PurchaseDateComparator<T> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int =
        compareValues((rhs as SimpleTitleEntity).purchaseDate, (lhs as SimpleTitleEntity).purchaseDate)
}
