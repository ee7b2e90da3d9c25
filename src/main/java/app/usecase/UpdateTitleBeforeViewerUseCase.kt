package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.BookItem
import app.repository.PerformanceTracer
import app.repository.TitleRepository
import io.reactivex.rxjava3.core.Completable

/**
 * Refreshes a title's derived columns before it is opened in the viewer.
 */
class UpdateTitleBeforeViewerUseCase(
    private val titleRepository: TitleRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun updateTitle(item: BookItem): Completable =
        performanceMonitor.monitorCompletable("UpdateTitleBeforeViewerUseCase#updateTitle") {
            // The five updates run synchronously and in this order. If one throws,
            // Completable.create signals the error and the later updates are skipped.
            Completable.create { emitter ->

                titleRepository.updatePrivateFlg(null, item.titleId)

                titleRepository.updateThumbnailUrl(null, item.titleId)

                // Unlike the other updates, this one takes only the title id.
                titleRepository.updateReadType(item.titleId)

                titleRepository.updateAuthorAndAuthorRead(null, item.titleId)

                titleRepository.updateHasExpiredItem(null, item.titleId)

                emitter.onComplete()
            }
        }
}
