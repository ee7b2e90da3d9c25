/*
 * For a book item, runs five title updates in one traced Completable. Four are keyed by the title
 * id and called with null as their second argument, and one is keyed by the collection id.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.BookItem
import app.repository.PerformanceTracer
import app.repository.TitleRepository
import io.reactivex.rxjava3.core.Completable

class UpdateTitleBeforeViewerUseCase(
    private val titleRepository: TitleRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun updateTitle(item: BookItem): Completable =
        performanceMonitor.monitorCompletable("UpdateTitleBeforeViewerUseCase#updateTitle") {
            Completable.create { emitter ->

                titleRepository.updatePrivateFlg(item.titleId, null)

                titleRepository.updateThumbnailUrl(item.titleId, null)

                // Unlike the other updates, this one is keyed by the collection id.
                titleRepository.updateReadType(item.collectionId)

                titleRepository.updateAuthorAndAuthorRead(item.titleId, null)

                titleRepository.updateHasExpiredItem(item.titleId, null)

                // The updates run one after another on subscribe; if one throws,
                // Completable.create sends it to onError and the later updates are skipped.
                emitter.onComplete()
            }
        }
}
