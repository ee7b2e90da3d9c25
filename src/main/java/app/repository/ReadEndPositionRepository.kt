/*
 * Declares local and server calls for last-read positions. Local records are queried, inserted or
 * updated, and deleted. Unsynced records are sent up, and read status is fetched, with a
 * FirebaseEventParameterRepositoryImpl passed along. Results come back as Single or Completable
 * streams.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.model2.ByteBuffer

/**
 * 最終読了位置に関するインターフェースを提供する。
 * */
interface ReadEndPositionRepository {
    /**
     * The list type is non-nullable, so by type a result with no unsynced records can only be an
     * empty list, never null.
     */
    fun getUnsyncedEndPageRecords(): Single<List<ReadEndPosEntity>>

    /**
     * Takes the list of unsynced entries, such as those from getUnsyncedEndPageRecords, and completes
     * through Completable.
     */
    fun setUnsyncedReadEndPage(unsyncedList: List<ReadEndPosEntity>, firebaseParam: FirebaseEventParameterRepositoryImpl): Completable

    fun getReadStatus(aid: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetReadStatusResponse>

    fun updateReadEndPageFilePath(fileId: String, filePath: String): Completable

    /**
     * Both insertOrUpdate overloads emit a Long. This one takes readStatus as a String, while the
     * other takes finishFlag, storeServiceId and useFlag instead.
     */
    fun insertOrUpdate(
        fileId: String,
        currentPos: String?,
        updateTime: Long?,
        readStatus: String?,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Long>

    fun insertOrUpdate(
        fileId: String,
        currentPos: String?,
        updateTime: Long?,
        finishFlag: Boolean,
        storeServiceId: String?,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Long>

    fun queryReadStatus(fileId: String, useFlag: Int): Single<List<Entities.ReadEndPosEntity>>
    /**
     * Returns the position as ByteBuffer, although insertOrUpdate receives currentPos as a
     * String.
     */
    fun getReadEndCurrentPosition(fileId: String): Single<ByteBuffer>
    /**
     * updateTime comes back as a Long, the same type taken as nullable by insertOrUpdate and as
     * non-null by setReadEndPage.
     */
    fun getReadEndUpdateTime(fileId: String): Single<Long>
    /**
     * Takes no fileId, unlike the other reads and updates here, which are keyed by fileId.
     */
    fun deleteReadEndPosition(): Completable

    // 最終読了ページ更新処理
    fun setReadEndPage(
        aid: String,
        currentPos: String,                     // 最終読了ページ記録
        updateTime: Long,                       // 最終読了ページ記録の更新時刻
        finishFlag: Boolean,                    // 読了フラグ
        pagePercent: Int,                       // 読了度
        currentPageNum: Int,                    // 現在の読了ページ数
        totalPageCounts: Int,                   // 総ページ数
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>
}
