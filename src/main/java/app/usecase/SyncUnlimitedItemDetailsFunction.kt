/*
 * Runs syncItemDetail for the pair's AIds with the use case's dao. Once that completes it emits
 * the pair's second value, and a failure skips it.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

class SyncUnlimitedItemDetailsFunction(private val useCase: SyncShelfListUseCase) :
        (Pair<List<AId>, Int>) -> Single<Int> {
    override fun invoke(response: Pair<List<AId>, Int>): Single<Int> {
        return useCase.syncItemDetailUseCase.syncItemDetail(response.first, syncDao = useCase.dao).andThen(Single.just(response.second))

    }
}
