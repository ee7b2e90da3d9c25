package app.usecase

import app.model.BrowserStatus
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

    /**
     * Regroups the timeline rows of one kind (and announce kind) from lowerLimitTime on: for each
     * parent row found, the rows of that parent's day are regrouped. The two flags go to the
     * repository as 1 or 0.
     */
    fun updateForGrouping(
        kind: Int,
        kindDetail: Int,
        lowerLimitTime: Int,
        isFilterReadType: Boolean,
        isGroupCollectionId: Boolean
    ): Completable {
        return performanceMonitor.monitorCompletable("UpdateTimelineForGroupingUseCase#updateForGrouping") {
            LogUtils.logMessage("UpdateTimelineForGroupingUseCase.updateForGrouping() start")
            return@monitorCompletable timelineRepository.getParentIdList(
                kind,
                kindDetail,
                lowerLimitTime,
                if (isFilterReadType) 1 else 0,
                if (isGroupCollectionId) 1 else 0
            ).flatMapCompletable { list ->
                var throwable: Throwable? = null

                // Each parent id's update is prepared here. Its error callback overwrites
                // throwable, so when several fail, only one error is kept.
                val updates = list.map {
                    updateForGroupingByParentId(it, isFilterReadType, isGroupCollectionId)
                        .doOnError { e ->
                            LogUtils.logMessage("UpdateTimelineForGroupingUseCase updateForGroupingByParentId() error message=${e.message}")
                            throwable = e
                            return@doOnError
                        }
                }

                // Fails with the error recorded in throwable if there is one when this runs.
                // Otherwise it completes.
                Completable.mergeDelayError(updates).onErrorComplete().andThen(Completable.create { emitter ->
                    if (throwable != null){
                        emitter.onError(throwable!!)
                    } else {
                        emitter.onComplete()
                    }
                })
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
            if (BrowserStatus.DownloadStatus.DownLoading.value == entity.downloadStatus) {
                // Entries that are still downloading get no update and just yield 0.
                return@flatMap Single.just(0)
            }

            // Null fields fall back to 0 or "". With a null date, both day bounds are computed
            // from 0.
            timelineRepository.updateTimelineForGrouping(
                parentId = entity.timelineId ?: 0,
                parentDate = entity.date ?: 0,
                parentKind = entity.kind ?: 0,
                parentKindDetail = entity.kindDetail ?: 0,
                parentCollectionId = entity.collectionId ?: "",
                lowerLimitTime = DateUtils.dayStartUnix(entity.date ?: 0),
                upperLimitTime = DateUtils.nextDayStart(entity.date ?: 0),
                isFilterReadType = if (isFilterReadType) 1 else 0,
                isGroupCollectionId = if (isGroupCollectionId) 1 else 0,
            ).andThen(Single.just(0))
        }.flatMapCompletable {
            // The value from the flatMap step is dropped, so every parent id finishes as a plain
            // completion.
            Completable.create { emitter -> emitter.onComplete() }
        }
    }
}
