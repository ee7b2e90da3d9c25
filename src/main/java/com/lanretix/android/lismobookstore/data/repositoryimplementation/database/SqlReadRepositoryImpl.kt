/*
 * Stores read history in the local DB and sends it to the server. Local inserts, updates and
 * deletes go through getDao() and do nothing when it is null. postRead converts each
 * BrowseHistoryEntity into a ContentsPlayHistory and posts the whole list with the session ID. An
 * unsuccessful response, or no API at all, makes the returned Completable fail with a
 * ServerApiException tagged A210. queryRead turns a stored row back into a ReadHistory, and gives
 * null when the row lacks its IDs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ContentsPlayHistory
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.FinishFlag
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import app.model.ReadHistory
import app.model.ReadHistory.ViewTypeOfBook
import app.model2.ReadId
import app.repository.ReadHistoryRepository
import app.util.CalendarUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar

object SqlReadRepositoryImpl : BaseApiRepository(), ReadHistoryRepository {

    override fun insertRead(read: ReadHistory) {
        getDao()?.insertBrowseHistory(read.toBrowseHistoryEntity())
    }

    override fun removeRead(playStartDatetime: String) {
        getDao()?.deleteBrowseHistory(playStartDatetime)
    }

    override fun updateRead(read: ReadHistory) {
        getDao()?.updateBrowseHistory(read.toBrowseHistoryEntity())
    }

    /**
     * The count sent to the server is the size of the converted list, so it always matches the
     * number of entries posted.
     */
    override fun postRead(num: Int,
                          browseHistoryEntityList: List<BrowseHistoryEntity>,
                          firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {

        val postReadHistoryList = browseHistoryEntityList.map { convertBrowseHistory(it) }

        // When getApi() returns null, no request is made and the Completable fails with an empty
        // SetCoreApiResponse under the same A210 code.
        return getApi()?.setContentsPlayHistory(
                        coreToken = sessionId,
                        num = postReadHistoryList.size,
                        contentsPlayHistoryList = postReadHistoryList,
                        firebaseParam = firebaseParam
                )?.flatMapCompletable {
                    // A true isSuccess completes. A false one wraps the response itself in the
                    // exception, so its contents travel with the error.
                    when (it.isSuccess) {
                        true  -> Completable.complete()
                        false -> Completable.error(
                                ServerApiException(it, ResultCodeRepositoryImpl.CORE_APICODE_A210)
                        )
                    }
                } ?: Completable.error(ServerApiException(SetCoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A210))
    }

    /**
     * Without a DAO this emits an empty list rather than an error.
     */
    override fun queryAllRead(): Single<List<BrowseHistoryEntity>> {
        return getDao()?.getAllBrowseHistory() ?: Single.just(listOf())
    }


    override fun queryRead(aid: AId, startDatetime: String): ReadHistory? {
        return getDao()?.getBrowseHistory(aid.value, startDatetime)?.entityToDomain()
    }

    override fun removeAll() {
        getDao()?.deleteBrowseHistory()
    }

    /**
     * With no DAO, the deletion reports success without touching anything.
     */
    override fun removeReadList(startDatetimeList: List<String>) =
            getDao()?.deleteBrowseHistoryList(startDatetimeList) ?: Completable.complete()

    private fun convertBrowseHistory(dataBaseEntity: BrowseHistoryEntity): ContentsPlayHistory {

        // A missing or unparseable start time becomes the current time. A missing or unparseable
        // end time becomes the start, so a row with no end is sent with zero duration.
        val startCal = CalendarUtil.parseDateString(dataBaseEntity.playStartDatetime) ?: Calendar.getInstance()
        val endCal   = dataBaseEntity.playEndDatetime?.let {
            CalendarUtil.parseDateString(it) ?: startCal
        } ?: startCal

        // Stored values that match no enum entry fall back: the finish flag to READING and the
        // file type to SAMPLE.
        val finishFlg = FinishFlag.values().firstOrNull{ it.value == dataBaseEntity.finishFlag } ?: FinishFlag.READING

        // A missing aId is sent as an empty string. The store service IDs are kept
        // comma-separated, so "a,b" becomes ["a", "b"] and null becomes an empty list.
        return ContentsPlayHistory(
                aid = dataBaseEntity.aId ?: "",
                playStartDatetime = startCal.time,
                playEndDatetime   = endCal.time,
                finishFlag    = finishFlg,
                fileType      = ApiServiceEntity.FileType.values().firstOrNull{ it.value == dataBaseEntity.fileType } ?: ApiServiceEntity.FileType.SAMPLE,
                storeServiceid = dataBaseEntity.storeServiceId?.split(",") ?: listOf()
        )
    }

    private fun BrowseHistoryEntity.entityToDomain(): ReadHistory? {
        // A row lacking either readId or aId yields null instead of a partly filled ReadHistory.
        val readId = this.readId?.let { ReadId(it) } ?: return null
        val aId = this.aId?.let { AId(it) } ?: return null

        val startDatetime = this.playStartDatetime ?: ""
        val endDatetime = this.playEndDatetime ?: ""
        // Only the exact string "1" counts as finished; null or any other value means not
        // finished.
        val finishFlg = this.finishFlag == "1"
        // A file type that matches no ViewTypeOfBook, including null, becomes ALACARTE.
        val fileType = this.fileType.getReadFileType() ?: ViewTypeOfBook.ALACARTE
        val storeServiceId = this.storeServiceId ?: ""

        return ReadHistory(readId, aId, startDatetime, endDatetime,
                finishFlg, fileType, storeServiceId)
    }

    /**
     * Matches by the string form of each enum's value, so the stored text must equal it exactly.
     */
    private fun String?.getReadFileType() = ViewTypeOfBook.values().firstOrNull { it.value.toString() == this }
}
