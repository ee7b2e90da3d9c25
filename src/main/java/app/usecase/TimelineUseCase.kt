/*
 * Syncs the local timeline with the server and fills in missing names from book info.
 * fetchTimeline starts the work: it deletes entries older than 28 days, reads the last update
 * time, then pages through fetchTimelineFromServer. Each page runs a fixed chain: filter and mark
 * the entries, insert them, update stored rows that match the aids, remove duplicate history rows,
 * look up book info for entries with empty names, then regroup the four history kinds.
 * sortAndMarkTimeline changes the fetched entities in place before they are inserted, so the order
 * of these steps matters.
 */
package app.usecase

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId

import analytics.TimingLogger

import app.model.BrowserStatus.TimelineKind
import app.model.BrowserStatus.AnnounceStatus
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.ServerDataRepository
import app.repository.TimelineRepository
import app.util.DateUtils
import app.util.LogUtils
import app.util.toUnixTimeForTimeline

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The caller supplies the repositories. The tracer and the grouping helper are created inside the
 * class.
 */
class TimelineUseCase(
    private val timelineRepository: TimelineRepository,
    private val updatedTimelineRepository: ServerDataRepository,
    private val loginRepository: LoginStateStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * The tracer is fixed to the shared implementation object rather than passed in.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val logTag = "API"
    /**
     * The helper is built on the same timelineRepository, so the regrouping in syncHistoryFrom
     * sees the rows this class has just inserted and updated.
     */
    private val updateTimelineForGroupingUseCase = app.usecase.UpdateTimelineForGroupingUseCase(timelineRepository)

    companion object

    /**
     * Looks up stored entries for the given aids whose name or thumbnail is empty, fetches book
     * info once for their distinct aids, and writes the names back.
     */
    private fun fetchEmptyContentsBookInfo(aIdList: List<String>): Completable {
       return timelineRepository.getEmptyContentsNameOrThumbnailTimelineListFromAid(aIdList)
            .flatMapCompletable {  timelineList ->
                val aidList = timelineList.mapNotNull { it.aid }.toSet().toList()
                // Duplicate aids are collapsed first. When no stored entry lacks a name, the call
                // finishes without any network request.
                if (aidList.isEmpty()) return@flatMapCompletable Completable.complete()

                updatedTimelineRepository.fetchBookInfo(aidList, firebaseParam)
                    .flatMapCompletable { resp ->
                        applyBookInfoResponse(resp, timelineList)
                        Completable.complete()
                    }
            }
            .onErrorResumeNext {
                // Any failure in the lookup or the write is dropped, so missing names never fail
                // the timeline sync.
                Completable.complete()
            }
    }

    /**
     * For each returned item, finds the stored entries with the item's aid and picks the update
     * mode from the entry's kind. Kinds 1 to 3 use mode 1, kind 0 with detail 6 uses mode 3, and
     * kind 0 with detail 3 uses mode 2.
     */
    private fun applyBookInfoResponse(resp: GetBookInfoResponse, timelineList: List<TimelineEntity>) {
        resp.items?.forEach {  info ->
            val timelineListList = timelineList.filter { it.aid == info.contentInfo?.aid }
            timelineListList.forEach { timelineEntity ->
                when {
                    (timelineEntity.kind == 1).or(timelineEntity.kind == 2).or(
                        timelineEntity.kind == 3
                    ) -> {
                        val item = info.getItemEntity()
                        if (item?.aid != null && item.contentsName != null) {
                            // A null thumbnail or device id is passed as an empty string. The
                            // update is skipped when the item's aid or name is null.
                            timelineRepository.updateTimelineForEmptyContentsName(1, item.aid,
                                item.contentsName,
                                item.thumbnailFileUri ?: "",
                                item.deviceId ?: ""
                            )
                        }
                    }
                    (timelineEntity.kind == 0 && timelineEntity.kindDetail == 6) -> {
                        val item = info.getItemEntity()
                        if (item?.aid != null && item.contentsName != null) {
                            // Mode 3 writes only the aid and the contents name.
                            timelineRepository.updateTimelineForEmptyContentsName(3, item.aid, item.contentsName)
                        }
                    }
                    (timelineEntity.kind == 0 && timelineEntity.kindDetail == 3) -> {
                        val title = info.getTitleEntity()
                        val aid = timelineEntity.aid
                        // Here the aid comes from the stored entity rather than from the response,
                        // and the name comes from the title record.
                        if (aid != null && title?.titleName != null) {
                            timelineRepository.updateTimelineForEmptyContentsName(2, aid, title.titleName)
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the sort date and data source type, and moves the date of entries read on browser by one
     * @param timelineList List<Timeline>
     */
    private fun sortAndMarkTimeline(timelineList: List<TimelineEntity>) {
        // Only entries read on the browser can be shifted. If there are none, each entry just gets
        // its sortDate and dataSourceType.
        val list = timelineList.filter { it.readOnBrowser == 1 }
        timelineList.forEach { timeline ->
            timeline.sortDate = timeline.date
            timeline.dataSourceType = 1
            // sortDate is set before any date shift, so sorting still uses the original date.
            if (list.isEmpty()) return@forEach
            list.filter { timeline.aid == it.aid && timeline.date == it.date }.let {  list ->
                if (list.any {  timeline.readOnBrowser == 1 } ) {
                    // Example: an entry with aid A, date 100 and readOnBrowser 1 keeps sortDate
                    // 100 but gets date 101. The any check reads the entry's own flag, so only
                    // entries flagged 1 are moved, and a null date stays null.
                    timeline.date = if (timeline.date != null) timeline.date!! + 1 else timeline.date
                    return@forEach
                }
            }
        }
    }

    /**
     * fetch timeline from server
     * @return Completable
     */
    fun fetchTimeline() : Completable {
        // The call method is recorded before the trace starts, so the server requests made during
        // the trace run with these parameters set.
        firebaseParam.setCallMethod("FetchTimelineUseCase", "fetchTimeline", 62)
        
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "FetchTimelineUseCase#fetchTimeline"
        ) {
            LogUtils.logMessage("FetchTimelineUseCase.fetchTimeline() start")
            // Receives the stored last update time before paging starts. Every page then uses the
            // same value.
            var lastUpdatedDateUnixTime = 0
            // Entries before the start of the day 28 days back are deleted first, so the last
            // update time is read from the rows that remain.
            val displayLowerLimitUnixTime = DateUtils.pastDayStartUnix(28)
            
            // delete old entries and get last updated date
            return@monitorCompletable timelineRepository.deleteExceededDisplayRange(displayLowerLimitUnixTime)
                .andThen(timelineRepository.getLastUpdatedDate())
                .flatMapCompletable { lastTime ->
                    lastUpdatedDateUnixTime = lastTime

                    // the first call returns the total count; the remaining pages of 25 are fetched 4 at a time
                    TimingLogger.syncRepeatOffsetOnComplete(
                        fetchTimelineFromServer(lastUpdatedDateUnixTime, displayLowerLimitUnixTime),
                        TimelineUseCase::class.java.simpleName,
                        "fetchTimeline",
                        25,
                        4
                    ) { offset ->
                        fetchTimelineFromServer(lastUpdatedDateUnixTime, displayLowerLimitUnixTime, offset)
                            .flatMapCompletable { Completable.complete() }
                    }
                }
                .doOnComplete {
                    // The broadcast is sent only when every page and step completes, and only if a
                    // global context exists.
                    GarranoApplication.getGlobalContext()?.let { context ->
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                            Intent("ACTION_UPDATE_AUTO_SYNC_TIME_LINE")
                        )
                    }
                }
        }
    }

    /**
     * Announce、Read History、Purchase History、Download History
     * @param lowerLimitTime lowerLimitTime
     */
    private fun syncHistoryFrom(lowerLimitTime: Int) : Completable {
        // The four groupings run one after another in this order. Only reading history passes true
        // as the first flag, and only purchase and download pass true as the second.
        return updateTimelineForGroupingUseCase.updateForGrouping(TimelineKind.Announce.value, AnnounceStatus.NewRelease.value, lowerLimitTime, false, false)
            .andThen(updateTimelineForGroupingUseCase.updateForGrouping(TimelineKind.ReadingHistory.value, AnnounceStatus.NotAnnounce.value, lowerLimitTime, true, false))
            .andThen(updateTimelineForGroupingUseCase.updateForGrouping(TimelineKind.PurchaseHistory.value, AnnounceStatus.NotAnnounce.value, lowerLimitTime, false, true))
            .andThen(updateTimelineForGroupingUseCase.updateForGrouping(TimelineKind.DownloadHistory.value, AnnounceStatus.NotAnnounce.value, lowerLimitTime, false, true))
    }

    /**
     * @param aid AId
     * @return List<Timeline>
     */
    fun getTimelineByAid(aid: AId): List<TimelineEntity> {
        return timelineRepository.getTimelineByAid(aid.value)
    }


    /**
     * Fetch timeline list from server and store it
     *
     * @param lastUpdatedDateUnixTime Int
     * @param displayLowerLimitUnixTime Int
     * @param offset Int
     * @return Single<Int>
     */
    private fun fetchTimelineFromServer(lastUpdatedDateUnixTime: Int, displayLowerLimitUnixTime: Int, offset: Int = 0): Single<Int> {
        // When the user is logged out, this returns 0 without any network or database work.
        if (!loginRepository.isLoggedIn()) {
            return Single.just(0)
        }
        // One window derived from both times is used for the fetch, the aid-match updates and the
        // history grouping.
        val lowerLimitTime = lastUpdatedDateUnixTime.toUnixTimeForTimeline(displayLowerLimitUnixTime)
       return updatedTimelineRepository.fetchTimeline(lowerLimitTime, offset, firebaseParam)
            .flatMap { response ->
                // remove entries with kind detail 6 from server timeline
                val filtered = response.first.filter { !(it.kindDetail == 6) }
                sortAndMarkTimeline(filtered)
                // entries of kind 3 are inserted only if no stored entry with the same aid has download status 0
                val newTimeline = filtered.filter { it.kind != 3 }.toMutableList()
                val paperlessNewTimeline = filtered.filter { it.kind == 3 }
                // Aids are taken before kind-3 entries are dropped. Example: fetched entries of
                // kind 1 with aid A and kind 3 with aid B, where B is stored with download status
                // 0, insert only A, but A and B are both used for the updates and the book info
                // lookup.
                val aidList = filtered.mapNotNull { it.aid }.toSet().toList()
                paperlessNewTimeline.forEach { paperlessNew ->
                        val aid = paperlessNew.aid ?: return@forEach
                        // The stored rows are read directly inside the stream for each kind-3
                        // entry.
                        val existTimeline = timelineRepository.getTimelineByAid(aid).firstOrNull { timeline ->
                            timeline.downloadStatus == 0
                        }
                        if (existTimeline == null) {
                            newTimeline.add(paperlessNew)
                        }
                    }
                // Without a database there is nothing to write, and the steps go on.
                val timelineInsert = timelineRepository.insertList(newTimeline) ?: Completable.complete()
                // response.second is carried alongside the aid list through the later steps.
                timelineInsert.andThen(Single.just(aidList to response.second))
            }
           .flatMap {
               // update stored timeline entries matching the fetched aids
               (timelineRepository.updateTimelineForApiDataMatchAid(1, lowerLimitTime, it.first) ?: Completable.complete())
                   .andThen(timelineRepository.updateTimelineForApiDataMatchAid(2, lowerLimitTime, it.first) ?: Completable.complete())
                   .andThen(Single.just(it))
            }
           .flatMap {
               // delete duplicate purchase/reading/download timeline data
               timelineRepository.deleteDuplicatePurchaseAndReadingAndDownloadHistory()
                   .andThen(Single.just(it))
            }
           .flatMap {
               // Runs only on this page's aids, and its errors are already swallowed. Only
               // response.second goes on to the caller.
               fetchEmptyContentsBookInfo(it.first).andThen(Single.just(it.second))
            }
           .flatMap {
               // sync reading, purchase and download history
                syncHistoryFrom(lowerLimitTime).andThen(Single.just(it))
            }
    }
}
