/*
 * Keeps a book's current reading position in sync between the local database and the server. Local
 * reads and writes go to `dao`, and each is keyed by an id prefix. Uploads and downloads go to
 * `api`, and server failures are turned into `ServerApiException` with code A070 for uploads or
 * A060 for downloads. If `dao` or `api` is null, the call falls back to a fixed result: an empty
 * completion, an empty-result error, or a server exception. No state is kept between calls.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import app.repository.ReadStatusRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.constant.ReadingStatus
import java.util.Date

internal object ReadStatusRepositoryImpl : BaseRepository(), ReadStatusRepository {

    /**
     * aIDに対応する現読位置情報を取得する
     * @param aid aId
     */
    override fun queryReadStatus(aid: String): Single<Entities.ReadEndPosEntity> {
        // The id gets a trailing `%`, the SQL LIKE wildcard, so stored ids that begin with it can
        // match. With no DAO, this emits `EmptyResultSetException`, the error Room's RxJava gives
        // when a Single query finds no row, so callers can treat both cases alike.
        return dao?.queryReadStatus("$aid%") ?: Single.error(EmptyResultSetException(""))
    }

    /**
     * 現読位置情報を登録する
     * @param fileId ファイルID
     * @param finishFlag 読書済みフラグ
     * @param path パス
     * @param currentPos 現読位置情報
     * @param updateTime 更新日時
     * @param useFlag 利用中フラグ
     * @param readPercent 読了率
     * @param readPage 現在ページ
     * @param totalPage 総ページ数
     */
    override fun insertReadEndPos(
        fileId: String,
        finishFlag: Int,
        path: String?,
        currentPos: ByteArray?,
        updateTime: Long?,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?): Completable =
        dao?.insertReadEndPos(
            fileId,
            path,
            currentPos,
            updateTime,
            finishFlag,
            useFlag,
            readPercent,
            readPage,
            totalPage) ?: Completable.complete()

    /**
     * 現読位置情報を更新する
     * @param aId aId
     * @param currentPos 現読位置情報
     * @param finishFlag 読書済みフラグ
     * @param readPercent 読了率
     * @param readPage 現在ページ
     * @param totalPage 総ページ数
     */
    override fun updateReadEndPos(
        aId: String,
        currentPos: ByteArray,
        finishFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?): Completable =
        dao?.updateReadEndPos(
            "$aId%",
            currentPos,
            finishFlag,
            readPercent,
            readPage,
            totalPage
        ) ?: Completable.complete()

    /**
     * 現読情報をサーバに登録する
     * @param aId aId
     * @param coreToken ユーザトークン
     * @param playEndPos 再生終了位置情報
     * @param browseStartDateTime 閲覧開始日時
     * @param readingStatus 読書状態
     * @param readRate 読了率
     * @param readPosition 現在ページ
     * @param totalPageNum 総ページ数
     * @param firebaseParam Firebaseイベントパラメータ
     */
    override fun postReadStatus(
        aId: AId,
        coreToken: String,
        playEndPos: String,
        browseStartDateTime: Date,
        readingStatus: ReadingStatus,
        readRate: Int?,
        readPosition: Int?,
        totalPageNum: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Completable {
        // Reading status conversion
        val readStatus = if (readingStatus == ReadingStatus.READ) 1 else 0
        // Two values come from one status: `finishFlag` is 1 only for READ and 0 otherwise, while
        // the log type maps each of the three states to its own server value. For example, READING
        // gives finishFlag 0 and READING.
        val readingStatusLogType = when (readingStatus) {
            ReadingStatus.NOT_YET_READ -> ApiServiceEntity.ReadStatus.UNREAD
            ReadingStatus.READING -> ApiServiceEntity.ReadStatus.READING
            ReadingStatus.READ -> ApiServiceEntity.ReadStatus.COMPLETE
        }

        // Exactly one record is sent, so `num` is 1 to match the one-element list. If `api` is
        // null, the chain ends in a ServerApiException with code A070.
        return api?.setReadEndPage(
            coreToken = coreToken,
            dataClass = ApiServiceEntity.DataClass.READ_END,
            num = 1,
            readEndPageList = listOf(
                ApiServiceEntity.ReadEndPage(
                    aid = aId.value,
                    finishFlag = readStatus,
                    playEndPos = playEndPos,
                    userUpdateDatetime = browseStartDateTime,
                    readStatus = readingStatusLogType,
                    readRate = readRate,
                    readPosition = readPosition,
                    totalPageNum = totalPageNum
                )
            ),
            firebaseParam = firebaseParam
        )?.flatMapCompletable { entity ->
            if (entity.isSuccess) {
                // The server reported success, so nothing is emitted and the upload completes.
                Completable.complete()
            } else {
                // The server's result text becomes the message of a plain exception. That
                // exception is then at once wrapped in a ServerApiException with code A070, which
                // keeps the original as its cause. Callers therefore only ever see the A070 type
                // for a rejected upload.
                Completable.error(Exception(entity.result)).onErrorResumeNext { error ->
                    Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A070, error))
                }
            }
        } ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A070))
    }

    /**
     * 指定日時以降の現読情報をサーバから全件取得する
     * @param startDate 開始日時
     * @param coreToken ユーザトークン
     * @param firebaseParam Firebaseイベントパラメータ
     */
    override fun fetchReadStatus(
        startDate: Date,
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<ApiServiceEntity.ReadEndPage>> {
        return api?.getReadStatusArray(
            coreToken = coreToken,
            strDate = startDate,
            firebaseParam = firebaseParam
        )?.map { data ->
            val retrievedData = data.retrievedData
            // There are three outcomes. A success with rows maps each row to a ReadEndPage. A
            // success with a null or empty list gives an empty list instead of an error. Any
            // failure is thrown.
            if (data.isSuccess && !retrievedData.isNullOrEmpty()) {
                retrievedData.map { ApiServiceEntity.ReadEndPage(it) }
            } else if (data.isSuccess && data.retrievedData.isNullOrEmpty()) {
                // Success, but no data is retrieved
                emptyList()
            } else {
                // Throwing inside `map` turns this into an onError of the Single. The exception
                // carries the real response along with code A060.
                throw ServerApiException(data, ResultCodeRepositoryImpl.CORE_APICODE_A060)
            }
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A060))
    }

    /**
     * 現読情報をサーバから取得する
     * @param aId aId
     * @param coreToken ユーザトークン
     * @param firebaseParam Firebaseイベントパラメータ
     */
    override fun fetchReadStatus(
        aId: AId,
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Single<ApiServiceEntity.ReadEndPage> {
        // This is the single-title variant. It has no empty case: any success response is
        // converted directly, and any failure or missing `api` becomes a ServerApiException with
        // code A060.
        return api?.getReadStatus(
            coreToken = coreToken,
            aid = aId.value,
            firebaseParam = firebaseParam
        )?.map { data ->
            if (data.isSuccess) {
                ApiServiceEntity.ReadEndPage(data)
            } else {
                throw ServerApiException(data, ResultCodeRepositoryImpl.CORE_APICODE_A060)
            }
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A060))
    }
}
