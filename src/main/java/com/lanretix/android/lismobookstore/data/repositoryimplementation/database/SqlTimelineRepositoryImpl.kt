/*
 * Implements TimelineRepository as a singleton in which every method delegates to the nullable
 * dao. Reads return Single, except getTimelineByAid, which returns a plain list. Writes return
 * Completable, except updateTimelineForEmptyContentsName and the two deleteTimeline overloads,
 * which call the dao directly and return nothing. With no dao, list reads emit an empty list and
 * getLastUpdatedDate emits 0. getTimelineById fails with EmptyResultSetException, and writes
 * complete or return without touching anything.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

import app.repository.TimelineRepository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object SqlTimelineRepositoryImpl : BaseRepository(), TimelineRepository {
    override fun getList(status: Int): Single<List<TimelineEntity>> {
        return (dao?.getTimelineList(status) ?: Single.just(emptyList()))
    }

    override fun getTimelineById(id: Int): Single<TimelineEntity> {
        // This is the only read here that errors when dao is null; the others fall back to an
        // empty list or 0.
        return (dao?.getTimelineById(id) ?: Single.error(EmptyResultSetException("")))
    }

    override fun getTimelineByAid(aid: String): List<TimelineEntity> {
        // Returns a plain List rather than a Single, so the result is produced on the calling
        // thread.
        return  (dao?.getTimelineByAid(aid) ?: emptyList())
    }

    override fun getEmptyContentsNameTimelineByAid(aid: String): Single<List<TimelineEntity>> {
        return dao?.getEmptyContentsNameTimelineByAid(aid) ?: Single.just(emptyList())
    }

    override fun getEmptyContentsNameOrThumbnailTimelineListFromAid(aidList: List<String>): Single<List<TimelineEntity>> {
        return dao?.getEmptyContentsNameOrThumbnailTimelineListFromAid(aidList) ?: Single.just(emptyList())
    }

    override fun getLastUpdatedDate(): Single<Int> {
        // With no dao this emits 0 instead of an error, so a caller cannot tell a missing dao from
        // a stored value of 0.
        return dao?.getLastUpdatedDate() ?: Single.just(0)
    }

    override fun getParentIdList(
        kind: Int,
        kindDetail: Int,
        lowerLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Single<List<Int>> {
        // The two is-prefixed flags are Ints rather than Booleans and are passed through as given,
        // so their encoding is whatever the dao query expects.
        return dao?.getParentIdList(kind, kindDetail, lowerLimitTime, isFilterReadType, isGroupCollectionId) ?: Single.just(emptyList())
    }

    override fun insert(timelineEntity: TimelineEntity): Completable {
        return (dao?.insertTimeline(timelineEntity) ?: Completable.complete())
    }

    override fun insertList(timelineEntityList: Collection<TimelineEntity>): Completable {
        // Accepts any Collection, such as a Set, and hands it to the dao as received.
        return (dao?.insertTimelineList(timelineEntityList) ?: Completable.complete())
    }

    override fun updateTimelineForApiDataMatchAid(
        updateType: Int,
        lowerLimitTime: Int,
        aidList: List<String>
    ): Completable {
        return dao?.updateTimelineForApiDataMatchAid(updateType, lowerLimitTime, aidList) ?: Completable.complete()
    }

    override fun updateTimelineForDownloadStatus(aid: String): Completable {
        return dao?.updateTimelineForDownloadStatus(aid) ?: Completable.complete()
    }

    override fun updateTimelineForEmptyContentsName(
        id: Int,
        aid: String,
        contents_name: String,
        thumbnail_file_uri: String,
        deviceId: String
    ) {
        // The arguments are reordered here: this method receives aid second, but the dao call
        // takes it last, after deviceId. Keep this mapping in step if either signature changes.
        // The call is made directly, with no Completable to subscribe to.
        dao?.updateTimelineForEmptyContentsName(id, contents_name, thumbnail_file_uri, deviceId, aid)
    }

    override fun updateTimelineForGrouping(
        parentId: Int,
        parentDate: Int,
        parentKind: Int,
        parentKindDetail: Int,
        parentCollectionId: String,
        lowerLimitTime: Int,
        upperLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Completable {
        // All nine arguments are passed by position in the order received. Several are adjacent
        // Ints, so a swap would still compile but would change which rows are grouped.
        return dao?.updateTimelineForGrouping(
            parentId,
            parentDate,
            parentKind,
            parentKindDetail,
            parentCollectionId,
            lowerLimitTime,
            upperLimitTime,
            isFilterReadType,
            isGroupCollectionId
        ) ?: Completable.complete()
    }

    override fun updateTimelineForWhenReading(aid: String): Completable {
        return dao?.updateTimelineForWhenReading(aid) ?: Completable.complete()
    }

    override fun deleteTimelineForIncompleteDownloadHistory(aid: String): Completable {
        return dao?.deleteTimelineForIncompleteDownloadHistory(aid) ?: Completable.complete()
    }

    override fun deleteTimelineDownloadHistoryInDownloading(): Completable {
        return dao?.deleteTimelineDownloadHistoryInDownloading() ?: Completable.complete()
    }

    override fun deleteDuplicatePurchaseAndReadingAndDownloadHistory(): Completable {
        return dao?.deleteDuplicatePurchaseAndReadingAndDownloadHistory() ?: Completable.complete()
    }

    override fun deleteExceededDisplayRange(time: Int): Completable {
        return dao?.deleteExceededDisplayRange(time) ?: Completable.complete()
    }

    override fun deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid: String): Completable {
        return dao?.deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid) ?: Completable.complete()
    }

    override fun deleteTimeline(aid: String) {
        // Elvis to Unit makes both branches Unit, so this returns normally whether or not dao
        // exists.
        return dao?.deleteTimeline(aid) ?: Unit
    }

    override fun deleteTimeline(collectionId: CollectionId) {
        // Unwrapping CollectionId lets this overload sit beside the String one. It routes to
        // deleteTimelineCollection rather than deleteTimeline.
        return dao?.deleteTimelineCollection(collectionId.value) ?: Unit
    }

    override fun deleteAll(): Completable {
        return (dao?.deleteAllTimeline() ?: Completable.complete())
    }
}
