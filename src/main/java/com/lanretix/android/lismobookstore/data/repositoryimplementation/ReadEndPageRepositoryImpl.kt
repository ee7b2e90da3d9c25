/*
 * Keeps each file's reading end position in a local table and sends it to and fetches it from a
 * server. Local methods go through the DAO. When it is null they fall back to -1, 0, an empty
 * list, plain completion or an error rather than failing. Server methods call getApi() with
 * sessionId, and a missing API becomes a ServerApiException. Rows from getUnsyncedEndPageRecords
 * can be passed to setUnsyncedReadEndPage, which uploads them in batches and deletes each batch
 * locally once the server reports success.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.DataClass
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ReadEndPage
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ReadStatus
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.model2.ByteBuffer
import app.model2.FileId
import app.repository.ReadEndPositionRepository
import java.nio.charset.Charset
import java.util.Date

/**
 * As an object, one shared instance serves every caller, so all calls use the same dao, API and
 * sessionId.
 */
object ReadEndPageRepositoryImpl :
    BaseApiRepository(), ReadEndPositionRepository {

    override fun insertOrUpdate(
        fileId: String,
        currentPos: String?,
        updateTime: Long?,
        finishFlag: Boolean,
        storeServiceId: String?,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Long> {
        // Only rows with useFlag 0 are matched by file id and updated. Any other useFlag always
        // inserts a new row, so those rows can repeat per file. A null position is stored as an empty
        // one, and a null store service id as an empty text when a row is updated.
        return if (useFlag == 0) {
            // The lookup's record count decides between insert and update. The lookup runs only
            // when useFlag is 0.
            dao?.queryReadStatus(fileId, useFlag)?.flatMap { records ->
                when (records.size) {
                    // Insert keeps a null position as null, unlike the update branch, and passes
                    // on whatever value the DAO's insert emits.
                    0 ->
                        dao?.insertReadEndPos(
                        fileId,
                        currentPos?.toByteArray(),
                        updateTime,
                        if (finishFlag) 1 else 0,
                        storeServiceId,
                        useFlag,
                        readPercent,
                        readPage,
                        totalPage
                    ) ?: Single.just(-1L)
                    // Whatever the update emits is replaced by -1, so only the insert branch can
                    // yield a value other than -1.
                    1 ->
                        dao?.updateReadEndPos(
                        fileId,
                        (currentPos ?: "").toByteArray(),
                        updateTime,
                        if (finishFlag) 1 else 0,
                        storeServiceId ?: "", useFlag,
                        readPercent,
                        readPage,
                        totalPage
                    )?.flatMap {
                        // an updated record is reported as -1
                        Single.just(-1L)
                    } ?: Single.just(-1L)
                    else ->
                        // more than one record: nothing is written
                        Single.just(-1L)
                }
            } ?: Single.just(-1L)
        } else {
            // A non-zero useFlag skips the lookup and always inserts, passing storeServiceId
            // through even when null.
            dao?.insertReadEndPos(
                fileId,
                currentPos?.toByteArray(),
                updateTime,
                if (finishFlag) 1 else 0,
                storeServiceId,
                useFlag,
                readPercent,
                readPage,
                totalPage
            ) ?: Single.just(-1L)
        }
    }

    /**
     * This overload always looks up useFlag 0 rows and calls DAO overloads without storeServiceId
     * or useFlag. The finish flag is 1 only when readStatus equals ReadStatus.COMPLETE.value, so a
     * null or any other status stores 0.
     */
    override fun insertOrUpdate(
        fileId: String,
        currentPos: String?,
        updateTime: Long?,
        readStatus: String?,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Long> {
        return dao?.queryReadStatus(fileId, 0)?.flatMap { records ->
            when (records.size) {
                // Unlike the other overload, a null position is inserted as an empty byte array.
                0 ->
                    dao?.insertReadEndPos(
                        fileId,
                        (currentPos ?: "").toByteArray(),
                        updateTime,
                        if (readStatus == ReadStatus.COMPLETE.value) 1 else 0,
                        readPercent,
                        readPage,
                        totalPage
                    ) ?: Single.just(-1L)

                // The DAO's update count is returned as a Long, for example 1 when one row
                // changed, rather than being replaced by -1.
                1 ->
                    dao?.updateReadEndPos(
                        fileId,
                        (currentPos ?: "").toByteArray(),
                        updateTime,
                        if (readStatus == ReadStatus.COMPLETE.value) 1 else 0,
                        readPercent,
                        readPage,
                        totalPage
                    )?.flatMap {
                        // the update count is returned as the result
                        Single.just(it.toLong())
                    } ?: Single.just(-1L)
                else ->
                    // more than one record: nothing is written
                    Single.just(-1L)
            }
        } ?: Single.just(-1L)
    }

    /**
     * Reads only useFlag 0 rows; with no DAO the time is reported as 0.
     */
    override fun getReadEndUpdateTime(fileId: String): Single<Long> {
        return dao?.getReadEndUpdateTime(fileId, 0) ?: Single.just(0L)
    }

    /**
     * The stored bytes are wrapped in a ByteBuffer. A missing DAO gives the same Room
     * EmptyResultSetException type that an empty query result would.
     */
    override fun getReadEndCurrentPosition(fileId: String): Single<ByteBuffer> {
        return dao?.getReadEndCurrentPosition(fileId, 0)?.flatMap {
            Single.just(ByteBuffer(it))
        } ?: Single.error(EmptyResultSetException("getReadEndCurrentPosition"))
    }

    /**
     * With no DAO this completes without deleting anything.
     */
    override fun deleteReadEndPosition(): Completable =
        dao?.deleteReadEndPosition() ?: Completable.complete()

    override fun updateReadEndPageFilePath(
        fileId: String,
        filePath: String
    ): Completable =
        dao?.updateReadEndPosByFileId(fileId, filePath)
            ?: Completable.complete()

    override fun queryReadStatus(
        fileId: String,
        useFlag: Int
    ): Single<List<ReadEndPosEntity>> =
        dao?.queryReadStatus(fileId, useFlag) ?: Single.just(listOf())

    override fun setUnsyncedReadEndPage(
        unsyncedList: List<ReadEndPosEntity>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        // All work runs on subscription and blocks on each network and delete call, so it must be
        // subscribed on a thread that may block. chunked(25) sends 60 rows as batches of 25, 25
        // and 10.
        return Completable.create { emitter ->
            unsyncedList.chunked(25).forEach { subtask ->
                val readEndPageList = mutableListOf<ReadEndPage>()

                subtask.forEach {
                    // Rows with a null fileId are left out of the upload.
                    it.fileId?.let { fileIdString ->
                        val aId = try {
                            // A file id that makes this throw StringIndexOutOfBoundsException
                            // skips only that row. It stays in subtask, so it is deleted with the
                            // batch if the upload succeeds.
                            AId(FileId(fileIdString))
                        } catch (e: StringIndexOutOfBoundsException) {
                            return@forEach
                        }


                        // A null finish flag becomes 0 and READING, a null position an empty
                        // string, and a null update time Date(0).
                        readEndPageList.add(
                            ReadEndPage(
                                aId.value,
                                it.finishFlg ?: 0,
                                String(it.currenPos ?: byteArrayOf(), Charset.defaultCharset()),
                                Date(it.updateTime ?: 0),
                                if (it.finishFlg == 1) ReadStatus.COMPLETE else ReadStatus.READING,
                                it.readPercent,
                                it.readPage,
                                it.totalPage
                            )
                        )
                    }
                }

                // blockingGet waits for the server before the batch's rows are deleted or the next
                // batch starts.
                try {
                    val response = getApi()?.setReadEndPage(
                        sessionId,
                        DataClass.READ_END,
                        readEndPageList.size,
                        readEndPageList,
                        firebaseParam
                    )?.blockingGet()

                    // Rows are deleted only on a successful response. A failed response or a null
                    // API keeps them and moves on to the next batch without an error.
                    if (response?.isSuccess == true) {
                        dao?.deleteReadEndPos(subtask)?.blockingAwait()
                    }
                } catch (e: Throwable) {
                    // Any throwable, including one from the delete, becomes ServerApiException
                    // code 28672. Completable.create turns it into onError, so later batches are
                    // not sent.
                    throw ServerApiException(CoreApiResponse(), 28672, e)
                }
            }

            // Completion is signalled only after every batch has been handled.
            emitter.onComplete()
        }
    }

    override fun getUnsyncedEndPageRecords(): Single<List<ReadEndPosEntity>> {
        return dao?.getNotUseReadEndPositionInfo() ?: Single.just(listOf())
    }

    /**
     * Server errors are wrapped in ServerApiException code 24576 with the cause kept. A null API
     * gives the same code without a cause.
     */
    fun getReadEndPage(
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageResponse> =
        getApi()?.getReadEndPage(sessionId, aid, firebaseParam)?.onErrorResumeNext {
            Single.error<GetReadEndPageResponse>(ServerApiException(CoreApiResponse(), 24576, it))
        } ?: Single.error(ServerApiException(CoreApiResponse(), 24576))

    override fun setReadEndPage(
        aid: String,
        currentPos: String,
        updateTime: Long,
        finishFlag: Boolean, pagePercent: Int,
        currentPageNum: Int, totalPageCounts: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // The finish flag sets both the numeric flag and the status, so true gives 1 with
        // COMPLETE.
        val readEndPage = ReadEndPage(
            aid,
            if (finishFlag) 1 else 0,
            currentPos,
            Date(updateTime),
            if (finishFlag) ReadStatus.COMPLETE else ReadStatus.READING,
            pagePercent,
            currentPageNum,
            totalPageCounts
        )
        val readEndPageList = listOf(readEndPage)

        // Unlike getReadEndPage, errors from the call pass through unwrapped; only a null API
        // yields code 28672.
        return getApi()?.setReadEndPage(
            sessionId,
            DataClass.READ_END,
            readEndPageList.size,
            readEndPageList,
            firebaseParam
        ) ?: Single.error(ServerApiException(CoreApiResponse(), 28672))
    }

    /**
     * Errors from the call pass through unchanged; only a null API yields ServerApiException code
     * 24576.
     */
    override fun getReadStatus(
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusResponse> =
        getApi()?.getReadStatus(sessionId, aid, firebaseParam)
            ?: Single.error(ServerApiException(CoreApiResponse(), 24576))
}
