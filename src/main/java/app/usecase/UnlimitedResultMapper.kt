/*
 * Maps an unlimited-result response to a Single of its AIds and total count.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

object UnlimitedResultMapper : (GetUnlimitedResultResponse) -> Single<Pair<List<AId>, Int>> {
    override fun invoke(response: GetUnlimitedResultResponse): Single<Pair<List<AId>, Int>> {
        // When retrievedData or allDataNum is null, the total is 0.
        val totalCount = response.retrievedData?.allDataNum ?: 0
        return Single.just(
            (response.retrievedData?.unlimitedResult?.map { AId(it.aid.orEmpty()) }.orEmpty()
                    to totalCount)
        )
    }

}
