/*
 * Finds the item that follows a given book item by taking the first entry in the repository's
 * next-item list whose itemId value is positive, and emits it through a traced Single.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.BookItem
import app.repository.ItemRepository
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import io.reactivex.rxjava3.core.Single

class GetNextItemViewerUseCase(
    private val itemRepository: ItemRepository,
    private val packageRepository: PackageVersionProvider
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getNextItem(item: BookItem): Single<BookItem> =
        performanceMonitor.monitorSingle("GetNextItemViewerUseCase#getNextItem") {
            // The lookup runs inside Single.create; an empty list, or one whose ids are all zero
            // or below, ends in onError.
            Single.create { emitter ->
                itemRepository.queryNextItemList(item)
                    .firstOrNull { it.itemId.value > 0 }
                    ?.let {
                        emitter.onSuccess(it)
                    } ?: emitter.onError(Throwable("Next Item is not Found."))
            }
        }
}
