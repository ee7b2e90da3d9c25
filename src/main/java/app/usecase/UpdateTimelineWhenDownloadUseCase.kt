/*
 * Keeps timeline entries in step with a download for one aid, and rejects an empty aid with an
 * error. Cancelling deletes the incomplete download-history entry. DownLoading inserts an entry
 * unless a matching downloading entry exists. Complete first deletes the aid's purchase, reading
 * and download entries, inserts the new entry and regroups today's download history. Both statuses
 * run the reading-timeline update.
 */
package app.usecase

import app.model.BrowserStatus
import app.model.BrowserStatus.AnnounceStatus
import app.model.BrowserStatus.DownloadStatus
import app.model.BrowserStatus.TimelineKind
import app.repository.PerformanceTracer
import app.repository.TimelineRepository
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class UpdateTimelineWhenDownloadUseCase(private val timelineRepository: TimelineRepository) {

    private val timelineUseCase = UpdateTimelineForGroupingUseCase(timelineRepository)
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    // ■ダウンロード処理中にキャンセルした際
    fun deleteTimelineWhenCancelDownload(aid: String) =
        performanceMonitoringRepository.monitorCompletable("UpdateTimelineWhenDownloadUseCase#deleteTimelineWhenCancelDownload") {
            LogUtils.logMessage("UpdateTimelineWhenDownloadUseCase.deleteTimelineWhenCancelDownload() start")

            // An empty aid fails the Completable before any repository call is made.
            if (aid.isEmpty()) {
                return@monitorCompletable Completable.error(Throwable("aid is empty."))
            }

            timelineRepository.deleteTimelineForIncompleteDownloadHistory(aid)
        }


    fun updateTimelineWhenDownload(
        aid:String, downloadStatus: DownloadStatus
    ) = performanceMonitoringRepository.monitorCompletable("UpdateTimelineWhenDownloadUseCase#updateTimelineWhenDownload") {

        LogUtils.logMessage("UpdateTimelineWhenDownloadUseCase.updateTimelineWhenDownload() start")

        if (aid.isEmpty()) {
            return@monitorCompletable Completable.error(Throwable("aid is empty."))
        }

        var updDownloadStatus: Single<Int>

        val timelineRepository = timelineRepository

        // Only DownLoading and Complete are handled; any other status returns an error Completable
        // that names the status.
        when (downloadStatus) {
            DownloadStatus.DownLoading -> {

                // The lookup runs eagerly inside the lambda, so if a matching entry exists the
                // call completes without inserting anything.
                val timelineByAid = timelineRepository.getTimelineByAid(aid)

                // DownLoading状態は上書きしない
                val timeline = timelineByAid.firstOrNull {
                    // A match needs kind 3 and the DownLoading status value; entries of any other
                    // kind do not block the insert.
                    it.kind == 3
                            && it.downloadStatus == DownloadStatus.DownLoading.value
                }
                if (timeline != null) {
                    return@monitorCompletable Completable.complete()
                }

                updDownloadStatus = Single.just(0)

            }
            // The aid's old purchase, reading and download entries are deleted before the new
            // entry is inserted.
            DownloadStatus.Complete -> {

                // 重複防止のため、同じaidで登録済みのエントリを削除する
                updDownloadStatus = timelineRepository.deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid)
                    .andThen(Single.just(0))

            }
            else -> return@monitorCompletable Completable.error(Throwable("downloadStatus is invalid. status=$downloadStatus"))
        }

        // The Int values only put the steps in order: each stage emits 0, and the last value is
        // dropped by flatMapCompletable.
        return@monitorCompletable updDownloadStatus
            .flatMap {

                val item = BrowserStatus(aid, downloadStatus).toTimelineEntity()
                // A null from insert is treated like a finished insert, so the chain goes on.
                return@flatMap (timelineRepository.insert(item) ?: Completable.complete())
                    .andThen(Single.just(0))
            }.flatMap {

                return@flatMap timelineRepository
                    .updateTimelineForWhenReading(aid)
                    .andThen(Single.just(0))
            }.flatMap {

                // ダウンロード中はグルーピングの更新をしない
                if (downloadStatus == DownloadStatus.DownLoading) {

                    Single.just(0)

                } else {


                    // Only Complete reaches this call, with the download-history kind,
                    // not-announced status and the start of today.
                    timelineUseCase.updateForGrouping(
                        TimelineKind.DownloadHistory.value,
                        AnnounceStatus.NotAnnounce.value,
                        DateUtils.todayStartUnix(),
                        false,
                        true
                    ).andThen(Single.just(0))
                }
            }.flatMapCompletable {
                Completable.complete()
            }

    }
}
