/*
 * Keeps locally stored reading progress in step with the server, either for one book or for every
 * book changed since a date. Each public entry first replays a pending read-status retry, then
 * fetches server records using the stored session id, and passes each record with a non-empty aid
 * to updateReadStatus. That method maps the server status to a local ReadingStatus and writes the
 * browse start date. It then merges server values over the locally queried record and sends an
 * in-app broadcast.
 */
package app.usecase

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.preference.PrefKeys
import app.constant.ReadingStatus
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadStatusRepository
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ReadEndPage
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ReadStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import java.nio.charset.Charset
import java.util.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.toObservable
import retrofit2.HttpException

/**
 * 読書状態の取得・更新を担うユースケース
 */
class ReadStatusUseCase(private val retryReadStatusUseCase: RetryReadStatusUseCase,
                        private val readStatusRepository: ReadStatusRepository,
                        private val itemRepository: ItemRepository,
                        private val preferenceRepository: PreferenceStore,
                        private val firebaseParam: FirebaseEventParameterRepositoryImpl) {
    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object rather than a constructor argument;
     * both public entries wrap their whole chain in it under distinct trace names.
     */
    private val performanceMonitoringRepository : PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * 前回の読み途中問い合わせのリトライを実行後、読みかけの作品があれば
     * サーバーから読みかけの作品の読書状態を取得し、読書状態を更新します
     *
     * @param aId 書籍ID
     */
    fun readStatusByAid(aId: AId): Completable {
        // Records the calling method on the shared firebaseParam before anything runs; the same
        // object is later handed to the repository fetch.
        firebaseParam.setCallMethod("GetReadStatusUseCase", "getReadingStatus", 52)
        // Only HttpException is turned into completion, leaving local data untouched; the
        // missing-session IllegalStateException and database errors still reach the subscriber.
        return performanceMonitoringRepository.monitorCompletable("GetReadStatusUseCase#getReadingStatus_1") {
            // A failing retry is swallowed so the fetch still runs afterwards; the server record's
            // userUpdateDatetime, in milliseconds, becomes the browse start time.
            retryReadStatusUseCase.retryReadStatus()
                .onErrorComplete()
                .andThen(fetchReadStatusByAid(aId)
                .flatMapCompletable { if (it.aid.isEmpty()) Completable.complete() else updateReadStatus(it, it.userUpdateDatetime?.time, false) })
                .onErrorResumeNext { if (it is HttpException) Completable.complete() else Completable.error(it) }
        }
    }

    /**
     * サーバーから読書状態を取得します
     *
     * @param aId 書籍ID
     * @return 読書状態
     */
    private fun fetchReadStatusByAid(aId: AId): Single<ReadEndPage> {
        // A null session id yields a failed Single without calling the repository, and because it
        // is not an HttpException the public call fails with it.
        val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        return if (sessionId == null) {
            Single.error(IllegalStateException("core token does not exist"))
        } else {
            readStatusRepository.fetchReadStatus(aId, sessionId, firebaseParam)
        }
    }

    /**
     * サーバーから読書状況を取得し、読書状態を更新します
     * @param startDate 取得開始日時
     */
    fun readStatusSince(startDate: Date): Completable {
        firebaseParam.setCallMethod("GetReadStatusUseCase", "getReadingStatus", 83)
        return performanceMonitoringRepository.monitorCompletable("GetReadStatusUseCase#getReadingStatus_2") {
            // The fetched list is flattened so each record is updated on its own; an empty list
            // completes with no writes.
            retryReadStatusUseCase.retryReadStatus()
                .onErrorComplete()
                .andThen(fetchReadStatusSince(startDate)
                    .flatMapObservable { it.toObservable() }
                    .flatMapCompletable { if (it.aid.isEmpty()) Completable.complete() else updateReadStatus(it, it.userUpdateDatetime?.time, false) })
                .onErrorResumeNext { if (it is HttpException) Completable.complete() else Completable.error(it) }
        }
    }

    /**
     * サーバーから読書状態を取得します
     *
     * @param startDate 取得開始日時
     * @return 読書状態のList
     */
    private fun fetchReadStatusSince(startDate: Date): Single<List<ReadEndPage>> {
        val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        return if (sessionId == null) {
            Single.error(IllegalStateException("core token does not exist"))
        } else {
            readStatusRepository.fetchReadStatus(startDate, sessionId, firebaseParam)
        }
    }

    /**
     * 読書状態を更新します
     *
     * @param mobileReadEndPage サーバーから取得した読書状態
     * @param browserStartDateTime ブラウザ起動時刻
     * @param usePlayEndPos trueの場合はサーバーの再生終了位置を読了位置として保存します
     */
    private fun updateReadStatus(mobileReadEndPage: ReadEndPage,
                                 browserStartDateTime: Long?,
                                 usePlayEndPos: Boolean): Completable {
        // Without a server update time nothing is written, not even the read status.
        if (browserStartDateTime == null) {return Completable.complete()}
        return mobileReadEndPage.readStatus?.let {
            // Example: server COMPLETE becomes local READ, and the complete flag further down is
            // stored as 1; READING and UNREAD store 0.
            val readingStatus = when (it) {
                ReadStatus.READING  -> ReadingStatus.READING
                ReadStatus.COMPLETE -> ReadingStatus.READ
                ReadStatus.UNREAD   -> ReadingStatus.NOT_YET_READ
            }
            // Subscribed only through andThen at the end, so the browse date is written before the
            // local record is queried.
            val updateBrowseStartDate =
                itemRepository.updateBrowseStartDate(mobileReadEndPage.aid, readingStatus, browserStartDateTime)
            // The local record supplies fallbacks: its current position, and its percent, page and
            // total wherever the server field is null.
            val updateReadEndPos = readStatusRepository.queryReadStatus(mobileReadEndPage.aid)
                .flatMapCompletable {
                    // Sent when the local query emits, so receivers are notified before the
                    // end-position write finishes.
                    sendReadStatusBroadcast(mobileReadEndPage, readingStatus)
                    // With usePlayEndPos false, as both callers pass, the local currenPos is kept,
                    // or an empty array if it is null; e.g. server readRate null and local
                    // readPercent 40 stores 40.
                    readStatusRepository.updateReadEndPos(mobileReadEndPage.aid,
                        if (usePlayEndPos)
                            mobileReadEndPage.playEndPos.toByteArray(Charset.defaultCharset())
                        else it.currenPos ?: byteArrayOf(),
                        if (mobileReadEndPage.readStatus == ApiServiceEntity.ReadStatus.COMPLETE) 1 else 0,
                        mobileReadEndPage.readRate ?: it.readPercent,
                        mobileReadEndPage.readPosition ?: it.readPage,
                        mobileReadEndPage.totalPageNum ?: it.totalPage)
                }
                .onErrorResumeNext {
                    // Any failure from the query or the update lands here, so a failed update can
                    // broadcast twice; the insert uses server values alone, nulls included.
                    sendReadStatusBroadcast(mobileReadEndPage, readingStatus)
                    // 読書状態の取得に失敗した場合はサーバーの値のみで保存する
                    readStatusRepository.insertReadEndPos("${mobileReadEndPage.aid}900203_001",
                        if (mobileReadEndPage.readStatus == ApiServiceEntity.ReadStatus.COMPLETE) 1 else 0,
                        readPercent = mobileReadEndPage.readRate,
                        readPage = mobileReadEndPage.readPosition,
                        totalPage = mobileReadEndPage.totalPageNum)
                }
            // A null readStatus skips both writes through the elvis fallback below.
            updateBrowseStartDate.andThen(updateReadEndPos)
        } ?: Completable.complete()
    }

    /**
     * 読書状態の変更をブロードキャストで通知します
     */
    private fun sendReadStatusBroadcast(mobileReadEndPage: ReadEndPage, readingStatus: ReadingStatus) {
        // Without a global context the broadcast is silently dropped while the database writes
        // still proceed.
        GarranoApplication.getGlobalContext()?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("ACTION_ITEM_DETAIL_READ_STATUS").apply {
                putExtra("KEY_AID", mobileReadEndPage.aid)
                putExtra("KEY_READ_STATUS", readingStatus.code)
                // Optional extras are added only when the server sent them, so receivers must
                // treat the percent, page and total keys as possibly absent.
                mobileReadEndPage.readRate?.let { readRate ->
                    putExtra("KEY_READ_PERCENT", readRate)
                }
                mobileReadEndPage.readPosition?.let { readPosition ->
                    putExtra("KEY_READ_PAGE", readPosition)
                }
                mobileReadEndPage.totalPageNum?.let { totalPageNum ->
                    putExtra("KEY_TOTAL_PAGE", totalPageNum)
                }
            })
        }
    }

    companion object
}
