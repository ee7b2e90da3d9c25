/*
 * Fetches timeline events and book info from the server as RxJava Singles and turns timeline
 * products into local TimelineEntity rows. fetchTimeline picks the lower time bound and calls
 * fetchTimelineList, which requests one page and fails any response whose isSuccess is false. It
 * then converts each product through the event-type, read-status and date helpers. When getApi()
 * yields null, every fetch fails with a ServerApiException instead of reaching the server.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.ServerDataRepository
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Single
import java.util.Date

object ApiUpdatedTimelineRepositoryImpl : BaseApiRepository(), ServerDataRepository {
    /**
     * Each timeline request asks for at most 25 items, and offset selects which slice of the
     * results is returned.
     */
    private const val LIMIT_DATA_NUM = 25

    private fun fetchTimelineList(
        targetDateFrom: Date,
        offset: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTimelineResponse> {
        return getApi()?.getTimeline(
            sessionId,
            targetDateFrom,
            limitDataNum = LIMIT_DATA_NUM,
            offset = offset,
            firebaseParam = firebaseParam
        )?.flatMap {
            // A response with isSuccess false becomes an A400 error that carries that response, so
            // later steps only ever see successful data.
            if (it.isSuccess) {
                Single.just(it)
            } else {
                Single.error(ServerApiException(it, ResultCodeRepositoryImpl.CORE_APICODE_A400))
            }
        } ?: Single.error(
            ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A400)
        )
    }

    /**
     * Only "2" and "3" give a detail value (3 and 6). Every other value, including null, empty,
     * "0", "1" and "4", gives 0, so this complements the kind mapping below.
     */
    private fun getKindDetailValueFromEventType(eventType: String?): Int {
        return when (eventType) {
            null, "" -> 0
            "2" -> 3
            "3" -> 6
            else -> 0
        }
    }

    /**
     * "0", "1" and "4" map to kinds 1, 2 and 3. The types "2" and "3" fall to 0 here and are told
     * apart only by their detail value; for example, "3" gives kind 0 and detail 6.
     */
    private fun getKindValueFromEventType(eventType: String?): Int {
        return when (eventType) {
            null, "" -> 0
            "0" -> 1
            "1" -> 2
            "4" -> 3
            else -> 0
        }
    }

    /**
     * A null, empty or unrecognised status gives 0, so a new API value is silently stored as 0.
     */
    private fun getReadingStatusFromApiResponse(readStatus: String?): Int {
        return when (readStatus) {
            null, "" -> 0
            "0" -> 1
            "1" -> 2
            else -> 0
        }
    }

    /**
     * One parsed event time fills both time arguments. A missing aid or collectionId becomes an
     * empty string, missing numbers become 0, and the last argument stamps the current Unix time.
     */
    private fun getTimelineEntity(product: GetTimelineResponse.RetrievedData.ProductList): Entities.TimelineEntity {
        return Entities.TimelineEntity(
            null,
            getKindValueFromEventType(product.eventType),
            getKindDetailValueFromEventType(product.eventType),
            getUnixEpochSecondFromEventDateTime(product.eventDateTime),
            getUnixEpochSecondFromEventDateTime(product.eventDateTime),
            null,
            product.aid ?: "",
            null,
            product.collectionId ?: "",
            "",
            getReadingStatusFromApiResponse(product.readStatus),
            product.totalPageNum ?: 0,
            product.readRate ?: 0,
            product.readPosition ?: 0,
            1,
            0,
            null,
            1,
            0,
            product.readHistoryClass ?: 0,
            "",
            DateUtils.currentUnixTime()
        )
    }

    /**
     * A null or empty value, or text whose parse throws a RuntimeException (which is logged), all
     * fall back to the current Unix time, so the result always holds a usable time.
     */
    private fun getUnixEpochSecondFromEventDateTime(eventDateTime: String?): Int {
        return eventDateTime?.takeIf { it.isNotEmpty() }?.let {
            try {
                DateUtils.parseDateTime(it)
            } catch (e: RuntimeException) {
                LogUtils.printError(e)
                DateUtils.currentUnixTime()
            }
        } ?: DateUtils.currentUnixTime()
    }

    /**
     * The response is passed through as is, with no isSuccess check, unlike the timeline fetch.
     */
    override fun fetchBookInfo(aidList: List<String>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetBookInfoResponse> {
        return getApi()?.getBookInfo(aidList = aidList, firebaseParam = firebaseParam) ?: Single.error(
            ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01)
        )
    }

    override fun fetchItemInfo(
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Entities.ItemEntity> {
        return getApi()?.getBookInfo(aid, firebaseParam = firebaseParam)?.map {
            // No item for aid fails the Single (a null map result)
            it.getItemEntity(aid)!!
        } ?: Single.error(
            ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01)
        )
    }

    override fun fetchTimeline(
        lowerLimitUnixTime: Int,
        offset: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<List<Entities.TimelineEntity>, Int>> {
        // The request starts one second after lowerLimitUnixTime, so an event stored exactly at
        // that time is not asked for again. For example, 1000 becomes 1001. Zero or a negative
        // value uses DateUtils.pastDayStartUnix(28) plus one instead.
        val targetUnixTime =
            if (lowerLimitUnixTime > 0) {
                lowerLimitUnixTime.inc()
            } else {
                DateUtils.pastDayStartUnix(28).inc()
            }
        return fetchTimelineList(DateUtils.unixToDate(targetUnixTime), offset, firebaseParam).flatMap {
            // The total comes from the server's allDataNum, not from the page size. If
            // retrievedData is missing, the result is an empty list with a total of 0.
            val totalDataNum: Int = it.retrievedData?.allDataNum ?: 0
            Single.just(
                it.retrievedData?.productList?.map { getTimelineEntity(it) }.orEmpty() to
                        totalDataNum
            )
        }
    }
}
