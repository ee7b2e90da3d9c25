package app.usecase

import app.model.DownloadInfo
import app.repository.PerformanceTracer
import app.repository.TimelineRepository
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class UpdateTimelineForGroupingUseCase(
    private val timelineRepository: TimelineRepository
) {
    /**
     * Uses the shared tracer object instead of taking one through the constructor.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun updateForGrouping(
        tag: Int,
        kind: Int,
        orderDate: Int,
        testWithArchive: Boolean,
        sqBook: Boolean
    ): Completable {
        return performanceMonitor.monitorCompletable("UpdateTimelineForGroupingUseCase#updateForGrouping") {
            LogUtils.logMessage("UpdateTimelineForGroupingUseCase.updateForGrouping() start")
            return@monitorCompletable timelineRepository.getParentIdList(
                tag,
                kind,
                orderDate,
                testWithArchive,
                sqBook
            ).flatMapCompletable { list ->
                var throwable: Throwable? = null

                // Each parent id's update is started here. Its error callback overwrites
                // throwable, so when several fail, only one error is kept.
                list.map {
                    updateForGroupingByParentId(it, testWithArchive, sqBook)
                        .subscribe({}, { e ->
                            LogUtils.logMessage("UpdateTimelineForGroupingUseCase updateForGroupingByParentId() error message=${e.message}")
                            throwable = e
                            return@subscribe
                        })
                }

                // Fails with the error recorded in throwable if there is one when this runs.
                // Otherwise it completes.
                Completable.create { emitter ->
                    if (throwable != null){
                        emitter.onError(throwable!!)
                    } else {
                        emitter.onComplete()
                    }
                }
            }
        }
    }

    fun updateForGroupingByParentId(
        parentId: Int,
        isFilterReadType: Boolean,
        isGroupCollectionId: Boolean
    ): Completable {
        return timelineRepository.getTimelineById(parentId).flatMap { entity ->
            // ダウンロード中はスキップ
            if (DownloadInfo.DownloadStatus.DownLoading.value == entity.downloadStatus) {
                // Entries that are still downloading get no update and just yield 0.
                return@flatMap Single.just(0)
            }

            // Null fields fall back to 0 or "". With a null date, both day bounds are computed
            // from 0.
            timelineRepository.updateTimelineForGrouping(
                timelineId = entity.timelineId ?: 0,
                timelineOrderDate = entity.date ?: 0,
                tag = entity.kind ?: 0,
                kind = entity.kindDetail ?: 0,
                collectionId = entity.collectionId ?: "",
                todayStartDate = DateUtils.dayStartUnix(entity.date ?: 0),
                todayEndDate = DateUtils.nextDayStart(entity.date ?: 0),
                testWithArchive = isFilterReadType,
                sqBook = isGroupCollectionId,
            ).andThen(Single.just(0))
        }.flatMapCompletable {
            // The value from the flatMap step is dropped, so every parent id finishes as a plain
            // completion.
            Completable.create { emitter -> emitter.onComplete() }
        }
    }
}
