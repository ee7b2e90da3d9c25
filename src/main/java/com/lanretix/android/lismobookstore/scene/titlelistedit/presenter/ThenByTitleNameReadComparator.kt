package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SimpleTitleEntity

/**
 * Wraps a comparator and orders its ties by titleNameRead ascending, with null first; items must
 * be SimpleTitleEntity, and are cast only on ties.
 */
class ThenByTitleNameReadComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {

        val result = comparator.compare(lhs, rhs)

        return if(result == 0) {
            compareValues((lhs as SimpleTitleEntity).titleNameRead, (rhs as SimpleTitleEntity).titleNameRead)
        } else {
            result
        }
    }
}
