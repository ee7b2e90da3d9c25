/*
 * Wraps another comparator and breaks its ties by each ItemEntity's orgSalesFrom, ascending.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * アイテムオリジナル配信日コンパレーター。
 */
internal class OrgSalesFromComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(t1: T, t2: T): Int {
        var result = comparator.compare(t1, t2)
        if (result == 0) {
            // T must actually be ItemEntity at runtime, or these casts throw ClassCastException.
            val item1 = (t1 as ItemEntity).orgSalesFrom
            val item2 = (t2 as ItemEntity).orgSalesFrom
            // A null first value keeps the tie at 0; a null second value counts as 0L.
            if (item1 != null) {
                result = item1.compareTo(item2 ?: 0L)
            }
        }

        return result
    }
}
