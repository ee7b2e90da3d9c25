/*
 * Narrows one page of fetched product items to those the current wishlist tab should show and
 * emits them one at a time for cell creation, reading the presenter's tab fields when it runs.
 */
package app.wishlist

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import app.util.SalesStatus
import app.util.SalesStatusChecker

class AvailableItemFilter(
    private val now: Long,
    private val presenter: WishItemListPresenter,
    private val safeSearch: Boolean
) : (Pair<List<ProductItemInfo>, kotlin.Int>) -> ObservableSource<out ProductItemInfo> {

    override fun invoke(
        response: Pair<List<ProductItemInfo>, kotlin.Int>
    ): ObservableSource<out ProductItemInfo> {
        val (items, _) = response
        return Observable.fromIterable(items.filter { itemInfo ->
            val assortTag: Int? = itemInfo.contentInfo?.assortTagCategoryId
            // Items without a category are treated as restricted
            val isRestricted = assortTag?.let { it in 9..13 } ?: true
            val itemEntity = itemInfo.getItemEntity()
            // Items with no entity, and items in an emergency sales stop at the load start time,
            // are dropped before any tab check.
            if (itemEntity == null || SalesStatusChecker.resolveStatus(
                    itemEntity.isAvailable,
                    itemEntity.salesFrom,
                    itemEntity.salesTo,
                    itemEntity.salesStopFrom,
                    itemEntity.salesStopTo,
                    now
                ) == SalesStatus.EMERGENCY_SALES_STOP
            ) {
                return@filter false
            }
            // Tab 5 accepts categories 6 and 7, and other tabs need a category equal to their
            // index. With safe search on, category 7 passes, while category 10 or no category
            // fails even on the all tab.
            val matchesTabFilter = if (presenter.tabIndex == 5) {
                presenter.isAllTab || assortTag == 6 || assortTag == 7
            } else {
                presenter.isAllTab || assortTag == presenter.tabIndex
            }
            matchesTabFilter && !(safeSearch && isRestricted)
        })
    }
}
