/*
 * Builds the item cells for one batch of recommended stores, picks the cell kind by view type, and
 * emits the cells together with the batch's input size. Each cell comes from blocking on a use
 * case Single, so the whole call runs synchronously on the thread that invokes it. The shared
 * ranking counter moves forward per free-ranking item, so numbering carries on across batches that
 * share it.
 */
package app.recommend2

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import kotlin.jvm.internal.Ref
import app.model.ViewType
import app.util.LogUtils

class RecommendItemBuilder(
    private val presenter: WellaLioPresenter,
    private val viewType: ViewType,
    private val rankingIndex: Ref.IntRef
) : (List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>) -> SingleSource<out Pair<List<ItemCellViewModel>, Int>> {

    override fun invoke(items: List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>): SingleSource<out Pair<List<ItemCellViewModel>, Int>> {
        val cellModels = ArrayList<ItemCellViewModel>()
        try {
            for (item in items) {
                val params = presenter.buildStoreInfoParams(item.first).toMutableMap()
                when (viewType) {
                    // For-you, sale and free cells need product info, so a pair with null product
                    // is skipped and fewer cells than inputs can result.
                    ViewType.FOR_YOU -> item.second ?.let { product ->
                        presenter.displayItemCellUseCase.createRecommendForYouCell(item.first, product, params).blockingGet()
                    } ?.let { cellModels.add(it) }
                    ViewType.SALE -> item.second ?.let { product ->
                        presenter.displayItemCellUseCase.createRecommendSaleCell(item.first, product, params).blockingGet()
                    } ?.let { cellModels.add(it) }
                    ViewType.FREE -> item.second ?.let { product ->
                        presenter.displayItemCellUseCase.createRecommendFreeCell(item.first, product, params).blockingGet()
                    } ?.let { cellModels.add(it) }
                    ViewType.FREE_RANKING -> {
                        // Post-increment: this cell gets the current value, e.g. 5, and the next
                        // item gets 6.
                        val index = rankingIndex.element++
                        cellModels.add(presenter.displayItemCellUseCase.createRecommendFreeRankingCell(item.first, index, params).blockingGet())
                    }
                    // Box view types build no cells in this step.
                    ViewType.RANKING_BOX, ViewType.UNLIMITED_BOX -> {}
                }
            }
        } catch (error: Exception) {
            LogUtils.printError(error)
            // One failure drops every cell built so far, so the batch yields an empty list rather
            // than a partial one.
            cellModels.clear()
        }
        // The count is the input size, not the cell count, so it stays at 10 for 10 stores even
        // when cells were skipped or cleared.
        return Single.just(cellModels to items.size)
    }
}
