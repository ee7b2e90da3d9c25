/*
 * Maps a purchase-history response to a Single of its AId list paired with the reported total
 * count.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

object PurchasedHistoryMapper : (GetPurchasedHistoryResponse) -> Single<Pair<List<AId>, Int>> {
    override fun invoke(response: GetPurchasedHistoryResponse): Single<Pair<List<AId>, Int>> {
        // A null retrievedData or a null allDataNum gives a total of 0.
        val totalCount = response.retrievedData?.allDataNum ?: 0
        return Single.just(
            (response.retrievedData?.purchasedHistory?.map { AId(it.aid.orEmpty()) }.orEmpty()
                    to totalCount)
        )
    }

}
