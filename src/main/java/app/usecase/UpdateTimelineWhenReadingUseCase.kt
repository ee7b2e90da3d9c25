/*
 * Records a reading event on the timeline for a book id (aid). The chain first deletes the aid's
 * existing purchase, reading and download history, then inserts a new entry built from
 * BrowserStatus, then runs the when-reading timeline update. After that it fills in missing
 * contents names from server item info. When the status is Read, it also regroups today's reading
 * history. Each step is a Completable bridged through Single.just(0), so the steps run strictly in
 * order and an error stops every later step, except for server fetch errors, which are swallowed.
 */
package app.usecase

import android.annotation.SuppressLint
import app.model.BrowserStatus
import app.model.BrowserStatus.AnnounceStatus
import app.model.BrowserStatus.TimelineKind
import app.model.BrowserStatus.ReadingStatus
import app.repository.PerformanceTracer
import app.repository.ServerDataRepository
import app.repository.TimelineRepository
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class UpdateTimelineWhenReadingUseCase(
    private val timelineRepository: TimelineRepository,
    private val updatedTimelineRepository: ServerDataRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Shares the same timelineRepository, so the grouping step works on the entries written
     * earlier in the chain.
     */
    private val timelineUseCase = UpdateTimelineForGroupingUseCase(timelineRepository)
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    companion object {
    }

    @SuppressLint("CheckResult")
    private fun updateItemTimeline(aid: String): Completable {
        // onErrorComplete turns a failed server fetch into success, so a network problem never
        // fails the reading update.
        return updatedTimelineRepository.fetchItemInfo(aid = aid, firebaseParam = firebaseParam)
            .flatMapCompletable { itemInfo ->
                itemInfo.contentsName?.let {
                    // Runs only when the server returns a contents name; a missing thumbnail URI
                    // or device id is passed as an empty string.
                    timelineRepository.updateTimelineForEmptyContentsName(1, aid, it, itemInfo.thumbnailFileUri ?: "", itemInfo.deviceId ?: "")
                }
                Completable.complete()
            }
            .onErrorComplete()
    }

    @SuppressLint("CheckResult")
    private fun updateEmptyContentsNameTimeline(aid: String): Completable {
        return timelineRepository.getEmptyContentsNameTimelineByAid(aid)
            .flatMapCompletable {
                // Server info is fetched only if at least one entry for the aid has a null or
                // empty contents name; if no entries are found, the method completes without a
                // fetch.
                if (it.any { timelineEntity -> timelineEntity.contentsName.isNullOrEmpty() }) {
                    updateItemTimeline(aid)
                } else {
                    Completable.complete()
                }
            }
    }

    @SuppressLint("CheckResult")
    fun updateTimelineWhenReading(aid: String, readingStatus: ReadingStatus, readingPage: Int = 0, readingPageReflow: Int = 0, readingPageFixed: Int = 0, readOnBrowser: BrowserStatus.ReadOnBrowserStatus) : Completable {
        // Tags the Firebase parameters with the calling method before any work starts, including
        // the empty-aid case.
        firebaseParam.setCallMethod("UpdateTimelineWhenReadingUseCase", "updateTimelineWhenReading", 56)
        return performanceMonitor.monitorCompletable("UpdateTimelineWhenReadingUseCase#updateTimelineWhenReading") {
            LogUtils.logMessage("UpdateTimelineWhenReadingUseCase.updateTimelineWhenReading() start")
            // An empty aid fails with the error "aid is Empty" when subscribed, without touching
            // the repository.
            if (aid.isEmpty()) {
                return@monitorCompletable Completable.create { it.onError(Throwable("aid is Empty")) }
            }
            // The value 0 is never read; it only lets flatMap sequence the Completables. If insert
            // returns null, that step is treated as done.
            timelineRepository
                .deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid)
                .andThen(Single.just(0))
                .flatMap {
                    (timelineRepository
                        .insert(BrowserStatus(
                            aid, readingStatus, readingPage, readingPageReflow, readingPageFixed, readOnBrowser).toTimelineEntity()
                        ) ?: Completable.complete()).andThen(Single.just(0))
                }
                .flatMap {
                    timelineRepository
                        .updateTimelineForWhenReading(aid)
                        .andThen(Single.just(0))
                }
                .flatMap {
                    updateEmptyContentsNameTimeline(aid).andThen(Single.just(0))
                }
                .flatMap {
                    // 読み終わった場合
                    if (readingStatus == ReadingStatus.Read) {
                        // Regroups reading-history entries from the start of today.
                        timelineUseCase.updateForGrouping(
                            TimelineKind.ReadingHistory.value,
                            AnnounceStatus.NotAnnounce.value,
                            DateUtils.todayStartUnix(),
                            true,
                            false
                        ).andThen(Single.just(0))
                    } else {
                        // Statuses other than Read skip grouping.
                        Single.just(0)
                    }


                }
                .flatMapCompletable {
                    // Reached only after every earlier step has succeeded.
                    Completable.create { it.onComplete() }
                }
        }
    }
}
