package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * Wraps a comparator and breaks its ties by the presenter's isInUnlimitedPeriod result for each
 * item's unlimitedFrom and unlimitedTo. Items must be ItemEntity, cast only on ties.
 */
class ThenByUnlimitedComparator<T>(private val comparator: Comparator<T>, private val presenter: TitleListEditPresenter) : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        var result = comparator.compare(lhs, rhs)

        if(result == 0) {
            val lhsTitle = lhs as ItemEntity
            val rhsTitle = rhs as ItemEntity
            // rhs is compared to lhs, so the item with the greater isInUnlimitedPeriod result
            // sorts first.
            result = presenter.isInUnlimitedPeriod(rhsTitle.unlimitedFrom, rhsTitle.unlimitedTo)
                .compareTo(presenter.isInUnlimitedPeriod(lhsTitle.unlimitedFrom, lhsTitle.unlimitedTo))
        }

        return result
    }
}
