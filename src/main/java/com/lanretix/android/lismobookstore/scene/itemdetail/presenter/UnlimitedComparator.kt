/*
 * Wraps another comparator and breaks its ties by whether each ItemEntity's unlimited period is
 * currently valid according to displayCellUseCase.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * 無制限コンパレーター。
 */
internal class UnlimitedComparator<T>(
    private val comparator: Comparator<T>,
    private val presenter: ItemDetailPresenter,
) : Comparator<T> {
    override fun compare(t1: T, t2: T): Int {
        var result = comparator.compare(t1, t2)
        if (result == 0) {
            val item1 = (t1 as ItemEntity)
            val item2 = (t2 as ItemEntity)
            // u1 comes from t2 and u2 from t1, so a valid item sorts first: with t1 valid and t2
            // not, false.compareTo(true) is negative.
            val u1 = presenter.displayCellUseCase.isUnlimitedPeriodValid(item2.unlimitedFrom, item2.unlimitedTo)
            val u2 = presenter.displayCellUseCase.isUnlimitedPeriodValid(item1.unlimitedFrom, item1.unlimitedTo)
            result = u1.compareTo(u2)
        }

        return result
    }
}
