/*
 * Wraps each id string as an AId and asks the use case to sync item details for those ids, passing
 * null as the first argument.
 */
package app.usecase

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable

class AidListItemsSync(private val useCase: SyncShelfListUseCase) : (List<String>) -> Completable {
    override fun invoke(aidList: List<String>): Completable {
        return useCase.syncItemDetailsByIds(
            null,
            aidList.map { AId(it) })
    }
}
