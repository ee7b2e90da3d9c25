/*
 * Selects one of two collection-id queries based on isAll. It syncs item details for the ids that
 * query returns, then passes the count it was given through unchanged.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

class CollectionCountSync(private val isAll: Boolean, private val useCase: SyncShelfListUseCase) : (Int) -> Single<Int> {
    override fun invoke(allDataNum: Int): Single<Int> {
        return if (isAll) {
            useCase.syncRepository.getSyncTargetAllDbCollectionId(0)
        } else {
            useCase.syncRepository.getSyncTargetStarAndDirectoryDbCollectionId(0)
            }.flatMapCompletable {  useCase.syncItemDetailsByIds(it.map { CollectionId(it)}, null) }
            .andThen(Single.just(allDataNum))
    }

}
