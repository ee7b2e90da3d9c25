/*
 * Pairs each recommended store with its product info for the cell builder. For free ranking
 * nothing is fetched and every pair carries null, because ranking cells are built from the store
 * and a counter alone. Every other view type gets its pairs from the book info use case.
 */
package app.recommend2

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import app.model.ViewType

class StoreListMapper(
    private val viewType: ViewType,
    private val presenter: WellaLioPresenter
) : (List<GetRecommendResponse.Store>) -> SingleSource<out List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>> {

    override fun invoke(storeList: List<GetRecommendResponse.Store>): SingleSource<out List<Pair<GetRecommendResponse.Store, ProductItemInfo?>>> =
        if (viewType == ViewType.FREE_RANKING) {
            Single.just(
                storeList.map { store ->
                    store to null as ProductItemInfo?
                }
            )
        } else {
            presenter.displayWellaLioInfoUseCase.getBookInfoSingle(storeList)
        }
}
