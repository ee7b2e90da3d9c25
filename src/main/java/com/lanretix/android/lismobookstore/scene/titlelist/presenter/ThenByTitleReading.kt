/*
 * Wraps a comparator and breaks its ties by title reading. Both arguments are cast to
 * SimpleTitleEntity, so other element types throw ClassCastException when a tie occurs.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

internal class ThenByTitleReading<T>(
  private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // 第一優先：内部のcomparatorで比較
        val primary = comparator.compare(a, b)
        if (primary != 0) return primary

        // 第二優先：読みでの比較
        val aKey = (a as Entities.SimpleTitleEntity).titleNameRead
        val bKey = (b as Entities.SimpleTitleEntity).titleNameRead
        // compareValues puts a null reading before any non-null one.
        return compareValues(aKey, bKey)
    }
}
