/*
 * Pairs each store entry with the product info whose contentInfo aid matches its itemId, can
 * filter the pairs by class tags, and returns the built sections with the count of kept pairs.
 */
package app.nextvolume

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.viewmodel.SectionItemViewModel

// 次巻依頼APIで取得できたデータの整形処理
internal class RecommendItemMapper(
    private val store: List<GetRecommendResponse.Store>,
    private val presenter: NextVolumeItemInfoPresenter,
    private val viaRecommend: Boolean
) : (List<ProductItemInfo>) -> Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int> {
    override fun invoke(infoList: List<ProductItemInfo>): Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int> {
        // Output follows store order; stores with no matching info are dropped, and the first
        // match wins.
        val matchedPairs = store.mapNotNull { store ->
            infoList.find { itemInfo -> itemInfo.contentInfo?.aid == store.itemId }
                ?.let { itemInfo -> store to itemInfo }
        }

        val filteredList = matchedPairs.filter { (store, _) ->
            val tags = store.classTagCategories
            // Passes only with a non-null tag list holding no value from 9 to 13; for example, [2,
            // 10] or null fails.
            val isTagCheckPassed = tags != null && tags.none { it in 9..13 }

            // The tag check applies only when viaRecommend is true.
            !viaRecommend || isTagCheckPassed
        }

        return presenter.buildStoreSectionsFor(filteredList) to filteredList.size
    }
}
