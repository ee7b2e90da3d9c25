package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2
import app.model2.ByteBuffer2

/**
 * 最終読了位置に関するインターフェースを提供する。
 * */
interface ReadEndPositionRepository {
    val unsyncedEndPageRecords: v_2<List<ReadEndPosEntity>>

    /**
     * Takes the list of unsynced entries, such as those from unsyncedEndPageRecords, and completes
     * through b_2.
     */
    fun setUnsyncedReadEndPage(unsyncedList: List<ReadEndPosEntity>, firebaseParam: FirebaseEventParameterRepositoryImpl): b_2

    fun getReadStatus(aid: String, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<GetReadStatusResponse>

    fun updateReadEndPageFilePath(fileId: String, filePath: String): b_2

    /**
     * This overload takes a readStatus string. updateTime and the three page values may be null.
     */
    fun insertOrUpdate(
        fileId: String,
        currentPos: String,
        updateTime: Long?,
        readStatus: String,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): v_2<Long>

    /**
     * Takes finishFlag, storeServiceId and useFlag instead of readStatus. Both overloads emit a
     * Long.
     */
    fun insertOrUpdate(
        fileId: String,
        currentPos: String,
        updateTime: Long?,
        finishFlag: Boolean,
        storeServiceId: String,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): v_2<Long>

    /**
     * Looks up entries by fileId together with a useFlag value.
     */
    fun queryReadStatus(fileId: String, useFlag: Int): v_2<List<Entities.ReadEndPosEntity>>
    /**
     * Returns the position as ByteBuffer2, although insertOrUpdate receives currentPos as a
     * String.
     */
    fun getReadEndCurrentPosition(fileId: String): v_2<ByteBuffer2>
    fun getReadEndUpdateTime(fileId: String): v_2<Long>
    fun deleteReadEndPosition(): b_2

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
    ): v_2<SetCoreApiResponse>
}
