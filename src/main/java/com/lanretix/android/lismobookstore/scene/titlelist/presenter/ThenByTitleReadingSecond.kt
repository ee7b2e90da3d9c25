/*
 * Compares with the wrapped comparator first and breaks ties by titleNameRead. A null reading
 * sorts first, and arguments must be SimpleTitleEntity.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities

internal class ThenByTitleReadingSecond<T>(
  private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = comparator.compare(a, b)
        if (primary != 0) return primary

        val aKey = (a as Entities.SimpleTitleEntity).titleNameRead
        val bKey = (b as Entities.SimpleTitleEntity).titleNameRead
        return compareValues(aKey, bKey)
    }
}
