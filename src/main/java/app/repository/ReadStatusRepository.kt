/*
 * Declares reading-position calls, all returning RxJava types. They fetch and post read status
 * with a core token, and store or query ReadEndPosEntity records. fetchReadStatus has two
 * overloads: one takes an AId and returns one ReadEndPage, the other takes a start Date and
 * returns a list.
 */
package app.repository

import app.constant.ReadingStatus
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import java.util.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface ReadStatusRepository {
    fun fetchReadStatus(
        aId: AId,
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<ApiServiceEntity.ReadEndPage>

    fun fetchReadStatus(
        startDate : Date,
        coreToken : String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<ApiServiceEntity.ReadEndPage>>

    /**
     * readRate, readPosition and totalPageNum are nullable, so a call may report a ReadingStatus
     * without page figures.
     */
    fun postReadStatus(
        aId: AId,
        coreToken: String,
        playEndPos : String,
        browseStartDateTime: Date,
        readingStatus: ReadingStatus,
        readRate: Int?,
        readPosition: Int?,
        totalPageNum: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable

    /**
     * Only fileId, finishFlag and the three nullable page values lack defaults; useFlag defaults
     * to 0 and the rest to null.
     */
    fun insertReadEndPos(
        fileId: String,
        finishFlag: Int,
        path: String? = null,
        currentPos: ByteArray? = null,
        updateTime: Long? = null,
        useFlag: Int = 0,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Completable

    /**
     * Unlike insertReadEndPos, currentPos is required and non-null here, and the call takes an aId
     * String rather than a fileId.
     */
    fun updateReadEndPos(
        aId: String,
        currentPos: ByteArray,
        finishFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Completable

    fun queryReadStatus(
        aid: String
    ):Single<ReadEndPosEntity>
}
