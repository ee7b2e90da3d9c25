/*
 * Syncs item details for the pair's AId list through the use case's dao, then emits the pair's
 * count. A sync error ends the Single without the count.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

class SyncItemDetailsFunction(private val useCase: SyncShelfListUseCase) :
        (Pair<List<AId>, Int>) -> Single<Int> {
    override fun invoke(response: Pair<List<AId>, Int>): Single<Int> {
        return useCase.syncItemDetailUseCase.syncItemDetail(response.first, syncDao = useCase.dao).andThen(Single.just(response.second))

    }
}
