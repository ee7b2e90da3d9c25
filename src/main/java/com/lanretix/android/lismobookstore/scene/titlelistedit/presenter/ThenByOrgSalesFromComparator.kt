package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * Wraps a comparator and breaks its ties by orgSalesFrom, ascending, unlike the descending
 * OrgSalesFromComparator. Items must be ItemEntity, and the cast runs only when the wrapped
 * comparator returns 0.
 */
class ThenByOrgSalesFromComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        var result = comparator.compare(lhs, rhs)

        if(result == 0) {
            val lhsDate = (lhs as ItemEntity).orgSalesFrom
            val rhsDate = (rhs as ItemEntity).orgSalesFrom
            // Ascending tie-break on orgSalesFrom. A null on either side counts as 0.
            result = (lhsDate ?: 0L).compareTo(rhsDate ?: 0L)
        }

        return result
    }
}
