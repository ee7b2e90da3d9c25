/*
 * Applies the updates that follow a viewer session and uploads stored browse history.
 * updateDataBase loads the item whose id is saved in preferences. After a license error it only
 * cleans up. Otherwise it records the read date, may mark the item read in a separate asynchronous
 * chain, updates the matching read-history row and waits for sendBrowseHistory. sendBrowseHistory
 * posts all stored read rows in batches of 25 and deletes each batch once it is posted.
 */
package app.usecase

import android.annotation.SuppressLint
import android.content.Intent
import app.preference.LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID
import app.preference.PrefKeys.PREF_NAME_VIEW_READING_FILE_ID
import app.constant.ReadingStatus
import app.constant.ViewerMode
import app.model.BookItem
import app.model.ViewerResult
import app.repository.ItemRepository
import app.repository.NetworkStatus
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadHistoryRepository
import app.repository.TitleRepository
import app.util.DateUtils
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Calendar
import java.util.Date
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

internal class UpdateDataBaseAfterViewerUseCase(
    private val updateReadStatusUseCase: UpdateReadStatusUseCase,
    private val preferenceRepository: PreferenceStore,
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val readRepository: ReadHistoryRepository,
    private val networkRepository: NetworkStatus,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl)
{

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 閲覧完了、または閲覧中断後の更新処理。
     */
    @SuppressLint("CheckResult")
    fun updateDataBase(
        result: ViewerResult,
        onUpdateEnd: (intent: Intent) -> Unit
    ) = performanceMonitoringRepository.monitorSingle("UpdateDataBaseAfterViewerUseCase#updateDataBase") {
        // The update runs on the subscriber's thread when the returned Single is subscribed and
        // emits the item once its own steps finish; it does not wait for the read-status chains
        // started below.
        Single.create<BookItem> { emitter ->
            val itemId = ItemId(preferenceRepository.getPrefLong(PREF_NAME_VIEW_READING_ITEM_ID))
            val item = itemRepository.queryItem(itemId)
            if (item == null) {
                emitter.onError(IllegalStateException("Item not found."))
            } else {
                // On a license error only cleanup runs: the history row keyed by the item's start
                // time is removed, the saved item id is set to -1 and the saved file id is
                // cleared. The read date, read status and upload are skipped, and onUpdateEnd is
                // not called.
                if (result.hasLicenseError) {
                    readRepository.removeRead(DateUtils.formatWithUnderscore(Date(item.browseStartTime)))
                    preferenceRepository.setPrefLong(PREF_NAME_VIEW_READING_ITEM_ID, -1)
                    preferenceRepository.removePref(PREF_NAME_VIEW_READING_FILE_ID)
                    emitter.onSuccess(item)
                    return@create
                }
                // 閲覧日時を更新
                titleRepository.updateReadDate(item.collectionId, System.currentTimeMillis())
                // READ_COMPLETE and NEXT_CONTENTS run the same chain: mark the item READ, then
                // update the title's read type on the io scheduler. onUpdateEnd runs on the main
                // thread only after both succeed; an error is only logged, so onUpdateEnd is then
                // not called.
                if (result.mode == ViewerMode.READ_COMPLETE) {
                    // 既読にする
                    updateReadStatusUseCase.updateReadStatus(
                        item.aid,
                        ReadingStatus.READ,
                        item.browseStartTime
                    )
                        .andThen(Completable.create {
                            // 既読関連の情報更新
                            titleRepository.updateReadType(item.collectionId)
                            it.onComplete()
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action {
                            onUpdateEnd(Intent("BROADCAST_READ_STATUS_UPDATE"))
                        }, {
                            LogUtils.printError(it)
                        })
                } else if (result.mode == ViewerMode.NEXT_CONTENTS) {
                    // 既読にする
                    updateReadStatusUseCase.updateReadStatus(
                        item.aid,
                        ReadingStatus.READ,
                        item.browseStartTime
                    )
                        .andThen(Completable.create {
                            // 既読関連の情報更新
                            titleRepository.updateReadType(item.collectionId)
                            it.onComplete()
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action {
                            onUpdateEnd(Intent("BROADCAST_READ_STATUS_UPDATE"))
                        }, {
                            LogUtils.printError(it)
                        })
                } else {
                    // Any other mode calls onUpdateEnd at once on the subscribing thread and
                    // leaves the read status unchanged.
                    onUpdateEnd(Intent("BROADCAST_READ_STATUS_UPDATE"))
                }
                // If building the AId throws StringIndexOutOfBoundsException, the history lookup
                // uses an AId built from an empty string instead.
                val aId = try {
                    AId(item.aid.value)
                } catch (e: StringIndexOutOfBoundsException) {
                    AId("")
                }
                // The row is matched by aid and by the item's browse start time formatted with
                // underscores, the same key the license-error branch removes by.
                val readItem = readRepository.queryRead(
                    aId,
                    DateUtils.formatWithUnderscore(Date(item.browseStartTime))
                )
                if (readItem != null) {
                    // 閲覧履歴データとして更新
                    readItem.playEndDateTime = DateUtils.formatWithUnderscore(Date())
                    // The item was loaded before the async read-status chain ran, so for
                    // READ_COMPLETE and NEXT_CONTENTS it is the mode checks that make isRead true.
                    readItem.isRead = item.readingStatus === ReadingStatus.READ ||
                        result.mode == ViewerMode.READ_COMPLETE ||
                        result.mode == ViewerMode.NEXT_CONTENTS
                    readRepository.updateRead(readItem)
                    // The upload is awaited inline and a failure is only logged, so the item is
                    // still emitted; rows in a batch whose post failed are not removed.
                    try {
                        sendBrowseHistory()
                            .blockingAwait()
                    } catch (e: Throwable) {
                        LogUtils.printError(e)
                    }
                }

                emitter.onSuccess(item)
            }
        }
    }

    /**
     * 閲覧した履歴を送信する
     */
    @SuppressLint("CheckResult")
    fun sendBrowseHistory(): Completable {
        // This runs as soon as sendBrowseHistory is called, before the returned Completable is
        // subscribed.
        firebaseParam.setCallMethod(
            "UpdateDataBaseAfterViewerUseCase",
            "sendBrowseHistory",
            140
        )
        return performanceMonitoringRepository.monitorCompletable("UpdateDataBaseAfterViewerUseCase#sendBrowseHistory") {
            readRepository
                .queryAllRead()
                .flatMapCompletable l@{
                    // If there are no stored rows, the Completable completes at once without
                    // posting anything.
                    if (it.isEmpty()) {
                        return@l Completable.complete()
                    }
                    // For example, 60 rows make batches of 25, 25 and 10, and each batch posts and
                    // then deletes its own rows; merge completes after every batch and fails on
                    // the first batch error.
                    return@l Completable.merge(it
                        .chunked(25)
                        .map {
                            // Rows are removed by their stored start time ("yyyyMMdd_HH_mm_ss"). A
                            // row without one is keyed by the current time, so it is not removed.
                            val keyList = it
                                .map {
                                    it.playStartDatetime
                                        ?: DateUtils.formatWithUnderscore(Calendar.getInstance().time)
                                }
                            // postRead receives the batch size, the rows and the Firebase
                            // parameter holder; removeReadList runs only after that post
                            // completes.
                            return@map readRepository
                                .postRead(it.count(), it, firebaseParam)
                                .andThen(readRepository.removeReadList(keyList))
                        })
                }
        }
    }

}
