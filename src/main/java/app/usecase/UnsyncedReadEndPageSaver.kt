/*
 * First step of the sync chain: sends locally stored read-end records that are not yet synced to
 * the repository. When the list is empty it completes at once without a call.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

class UnsyncedReadEndPageSaver(
    private val useCase: GetReadEndPageUseCase
) : Function1<List<Entities.ReadEndPosEntity>, CompletableSource> {
    override fun invoke(unsyncedReadEndPageEntities: List<Entities.ReadEndPosEntity>): CompletableSource {
        if (unsyncedReadEndPageEntities.isNotEmpty()) {
            return useCase.repository.setUnsyncedReadEndPage(unsyncedReadEndPageEntities, useCase.firebaseParam)
        }

        return Completable.complete()
    }
}
