/*
 * Fetches collection (title series) info through the bookstore API for a list of AIds or
 * collection ids, gathers the AIds that each successful response lists, and records in preferences
 * when the next fetch is due and how many retries have been used. Both fetch methods build one
 * deferred request per id and run them in batches of four on a background thread. Each batch's
 * successful results are merged into a shared list, and the outer Single is settled once: with the
 * list on success, or with a ServerApiException on the first failed response or thrown error. The
 * DAO helpers map stored ids to value objects. Until init runs, preferenceRepository is null, so
 * the schedule is never written.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import android.annotation.SuppressLint
import analytics.TimingLogger
import app.model2.ShelfId
import app.repository.BookStoreApi
import app.repository.CollectionSeriesRepository
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionAidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.preference.PrefIntKey as IntPreferenceKey
import app.preference.LastSyncPreferenceKeys as LongPreferenceKey
import org.chromium.base.ThreadUtils
import java.util.Calendar

/**
 * A singleton shared by every caller, so the preference store bound in init and the retry schedule
 * it writes are global state; the annotation only silences the lint warning about static fields.
 */
@SuppressLint("StaticFieldLeak")
object SyncTitleSeriesRepositoryImpl : BaseApiRepository(), CollectionSeriesRepository {

    /**
     * Outcome passed to setRetryCountAndNextDate. CLEAR pushes the next fetch a week ahead without
     * touching the retry count. RETRY adds a retry and schedules the next day while fewer than 3
     * have been used. SUCCESS resets the count and waits a week.
     */
    enum class RetrySettingRequest{
        CLEAR, RETRY, SUCCESS
    }

    /**
     * Null until init runs; every write in setRetryCountAndNextDate goes through it, so before
     * init the schedule stays unchanged.
     */
    private var preferenceRepository: PreferenceStore? = null

    /**
     * Hands dao and API to the base class, then binds the preference store; call it before any
     * fetch so that retries and next-fetch times are persisted.
     */
    override fun init(dao: Dao?, bookStoreApi: BookStoreApi?) {
        super.init(dao, bookStoreApi)
        this.preferenceRepository = PreferenceRepositoryImpl
    }


    private val API_REQUEST_THREAD_NUM = 5

    /**
     * Returns the API call for one id, delivered on a new thread. If getApi() or its call yields
     * null, it returns a Single that fails with ServerApiException wrapping an empty response and
     * code F05, so callers handle a missing API like a failed request.
     */
    private fun getCollectionAid(aid: AId?, collectionId: CollectionId?, firebaseParam: FirebaseEventParameterRepositoryImpl):
            Single<GetCollectionAidResponse> {
        return getApi()?.getCollectionAid(aid?.value, collectionId?.value, firebaseParam)?.let{
            it.observeOn(Schedulers.newThread())
        } ?: Single.error(ServerApiException(GetCollectionAidResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F05))
    }

    // リトライ回数と次回取得日時を設定する.リトライは3回まで、以降はカウントをクリアして翌週へ.

    internal fun setRetryCountAndNextDate(request: RetrySettingRequest) {
        // Reads the retry count and the current time once, and every branch schedules relative to
        // that moment. Example: count 2 with RETRY stores 3 and now plus one day; count 3 with
        // RETRY falls to the else branch and stores 0 and now plus one week. SUCCESS always takes
        // the else branch.
        preferenceRepository?.let{preferences ->
            val  retryCount = preferences.getPrefInt(IntPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT)
            val calendar = Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
            }
            if (request == RetrySettingRequest.CLEAR) {
                // 次回取得を1週間後に設定
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                preferenceRepository?.setPrefLong(LongPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_GET_TIME, calendar.timeInMillis)
            } else {
                if (request == RetrySettingRequest.RETRY && retryCount < 3) {
                    // リトライ回数を増やして翌日に再取得
                    preferenceRepository?.setPrefInt( IntPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT, retryCount + 1)
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                    preferenceRepository?.setPrefLong( LongPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_GET_TIME, calendar.timeInMillis)
                }else{
                    // カウントをクリアして次週同実行とする
                    preferenceRepository?.setPrefInt( IntPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_RETRY_COUNT, 0)
                    calendar.add(Calendar.WEEK_OF_YEAR, 1)
                    preferenceRepository?.setPrefLong( LongPreferenceKey.PREF_NAME_NEXT_BOOK_INFO_GET_TIME, calendar.timeInMillis)
                }
            }
        }
    }

    /**
     * Queries the DAO per shelf in list order. A shelf whose query gives null adds nothing, as
     * does every shelf when dao is null. Ids shared by several shelves appear once per shelf, and
     * empty input gives an empty list.
     */
    override fun getCollectionIdByShelfId(shelfList: List<ShelfId>): List<CollectionId> {
        val collectionIdList = mutableListOf<CollectionId>()
        shelfList.forEach { shelf ->
            dao?.getCollectionIdListByShelfId(shelf.value)?.let { result ->
                collectionIdList.addAll(result.map { collectionId ->
                    CollectionId(collectionId)
                })
            }
        }

        return collectionIdList
    }

    /**
     * Queries with the raw collection id values and wraps each emitted id as an AId. When dao is
     * null or the query returns null, the result is a Single of an empty list rather than an
     * error.
     */
    override fun getMatchCollectionIdItem(collectionIdList: List<CollectionId>): Single<List<AId>> {
        dao?.let{ dao->
            val shelfList = collectionIdList.map {
                it.value
            }
            dao.queryMatchCollectionIdItemAid(shelfList)?.let{result->
                return result.map{response->
                    response.map {id->
                        AId(id)
                    }
                }
            }
        }
        return Single.just(emptyList())
    }

    /**
     * コレクション情報からAId一覧を取得(AId指定)
     */
    @SuppressLint("CheckResult")
    override fun getTitleSeriesByAId(
        aidList: List<AId>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<AId>> {
        // Everything below runs on subscription, not when the Single is built, so each
        // subscription sends the requests again.
        return Single.create { emitter ->
            val syncAidList = aidList ?: run {
                setRetryCountAndNextDate(RetrySettingRequest.CLEAR)

                dao?.getAllAId()?.map {
                    AId(it)
                } ?: emptyList()
            }
            val aidList2 = syncAidList.toList()

            // With nothing to request, succeed at once without touching the schedule.
            if(aidList2.isEmpty()){
                emitter.onSuccess(emptyList())
                return@create
            }

            val resultAIdInfo = mutableListOf<AId>()

            // Set as the emitter's resource, so disposing the returned Single disposes it.
            // RxJava's create emitter also disposes it once onSuccess or onError has been called,
            // which is how the loop and both subscribers below tell that the outer result is
            // already settled.
            val resultDisposable = CompositeDisposable()
            emitter.setDisposable(resultDisposable)
            // コレクション情報をまとめて取得
            val singleList = aidList2.map {
                // Pairs each response with its itemCount, using 0 when collectionInfo is null; no
                // request is sent until zip subscribes below.
                getCollectionAid(it, null, firebaseParam).flatMap { response ->
                    return@flatMap Single.just(response to (response.collectionInfo?.itemCount ?: 0))
                }
            }

            var subscribe: Disposable? = null

            // Merges one batch in order and appends the AIds of successful responses to
            // resultAIdInfo. The first failed response records a retry, fails the outer Single
            // with that response and returns, so the rest of the batch is never read.
            fun notificationResponseList(getCollectionList: List<GetCollectionAidResponse>) {
                getCollectionList.forEach { response ->
                    if (response.isSuccess) {
                        response.collectionInfo?.aid?.let { aidList ->
                            resultAIdInfo.addAll(aidList.map {
                                AId(it)
                            })
                        }
                    } else {
                        setRetryCountAndNextDate(RetrySettingRequest.RETRY)
                        emitter.onError(ServerApiException(response, ResultCodeRepositoryImpl.PRODUCT_APICODE_F05))
                        resultDisposable.clear()
                        return
                    }
                }
            }

            val simpleName = SyncTitleSeriesRepositoryImpl::class.java.simpleName
            val start = System.currentTimeMillis()
            val mainThread = false
            // Runs the batches one after another on the subscribe thread. chunked(4) splits, say,
            // 10 requests into batches of 4, 4 and 2, and blockingGet waits for a whole batch
            // before the next starts. A request error makes zip fail and blockingGet throw, and
            // the catch turns it into the error path below.
            val sync = Single.create<Pair<List<Int>, String>> { syncEmitter ->
                try {
                    val dispose = subscribe
                    val responseItems = mutableListOf<Pair<GetCollectionAidResponse, Int>>()
                    val syncResponses = mutableListOf<Int>()
                    val splitList = singleList.chunked(4)
                    var index = 0
                    while (true) {
                        val syncSingles = splitList.getOrNull(index) ?: break
                        // 取得処理を実行
                        with(Single.zip(syncSingles) {
                            // The zip function receives the results as an untyped array, so they
                            // are cast back to pairs.
                            it.filterIsInstance<Pair<GetCollectionAidResponse, Int>>()
                        }.blockingGet()) {
                            val getCollectionList = this.map {
                                it.first
                            }
                            // mainThread is fixed at false, so merging happens on this worker
                            // thread and the UI-thread branch is not taken.
                            if (mainThread) {
                                ThreadUtils.runOnUiThread(Runnable {
                                    if (dispose != null && !dispose.isDisposed) {
                                        notificationResponseList(getCollectionList)
                                    }
                                })
                            } else {
                                notificationResponseList(getCollectionList)
                            }
                            responseItems.addAll(this)
                            // Stores the batch's total itemCount. Counts 5, 0, 2 and 3 add 10, and
                            // batch totals of 10, 7 and 2 are later joined as "10,7,2".
                            syncResponses.add(this.fold(0) { total, next ->
                                total + next.second
                            })
                        }
                        // After a failed response the outer Single is settled and its resource
                        // disposed, so the loop stops instead of sending further batches.
                        index++

                        if (resultDisposable.isDisposed) {
                            break
                        }

                    }

                    // These counts feed only the timing log; the AIds reach the caller through
                    // resultAIdInfo.
                    syncEmitter.onSuccess(responseItems.map { it.second } to syncResponses.joinToString(separator = ","))
                } catch (t: Throwable) {
                    syncEmitter.tryOnError(t)
                }
            }

            // The batch loop blocks, so it is subscribed on an io thread.
            val newSyncList = sync.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())

            // Logs the total item count and the per-batch totals. The outer Single is settled only
            // if it is not already settled or disposed; the schedule is then reset through SUCCESS
            // (retry count 0, next fetch in a week).
            subscribe = newSyncList.subscribe({
                // 戻り値に応じて処理を行う

                TimingLogger.logComplete(simpleName, "getTitleSeriesByAId", "syncSingleList()", start,
                    System.currentTimeMillis(), it.first.fold(0) { total, next ->
                        total + next
                    }, null, it.second, singleList.count() )
                if (resultDisposable.isDisposed == false) {
                    setRetryCountAndNextDate(RetrySettingRequest.SUCCESS)
                    emitter.onSuccess(resultAIdInfo)
                    resultDisposable.clear()
                }
            }, {
                // A thrown error, such as a failed request inside zip, records a retry and fails
                // with an empty response carrying the cause, unless the result was already
                // settled.
                TimingLogger.logError(simpleName, "getTitleSeriesByAId", "syncSingleList()", start, System.currentTimeMillis())
                if (resultDisposable.isDisposed == false) {
                    setRetryCountAndNextDate(RetrySettingRequest.RETRY)
                    emitter.onError(ServerApiException(GetCollectionAidResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F05, it))
                    resultDisposable.clear()
                }
            })

            // The subscription is held here so that disposing the result also disposes it. The error path
            // clears it, which disposes the subscription.
            resultDisposable.add(subscribe)

        }

    }

    /**
     * コレクション情報からAId一覧を取得(CollectionId指定)
     */
    @SuppressLint("CheckResult")
    override fun getTitleSeriesByCollectionId(
        collectionIdList: List<CollectionId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<AId>> {
        // Same flow as getTitleSeriesByAId, keyed by collection id, but with no empty-input
        // shortcut. An empty list runs no batches and logs a total of 0. It still records SUCCESS,
        // resetting the retry count and pushing the next fetch a week ahead, then emits an empty
        // list.
        return Single.create { emitter ->
            val resultAIdInfo = mutableListOf<AId>()
            // Snapshot of the caller's list taken at subscription, so the requests built below
            // come from this copy.
            val cCollectionIdList = collectionIdList.toList()
            val resultDisposable = CompositeDisposable()
            emitter.setDisposable(resultDisposable)
            // コレクション情報をまとめて取得
            val singleList = cCollectionIdList.map {
                getCollectionAid(null, it, firebaseParam).flatMap { response ->
                    return@flatMap Single.just(response to (response.collectionInfo?.itemCount ?: 0))
                }
            }
            var subscribe: Disposable? = null

            // Same merge rule as in getTitleSeriesByAId: the first failed response settles the
            // outer Single with a retry and stops the batch.
            fun notificationResponseList(getCollectionList: List<GetCollectionAidResponse>) {
                getCollectionList.forEach { response ->
                    if (response.isSuccess) {
                        response.collectionInfo?.aid?.let { aidList ->
                            resultAIdInfo.addAll(aidList.map {
                                AId(it)
                            })
                        }
                    } else {
                        setRetryCountAndNextDate(RetrySettingRequest.RETRY)
                        emitter.onError(ServerApiException(response, ResultCodeRepositoryImpl.PRODUCT_APICODE_F05))
                        resultDisposable.clear()
                        return
                    }
                }
            }


            val simpleName = SyncTitleSeriesRepositoryImpl::class.java.simpleName
            val start = System.currentTimeMillis()
            val mainThread = false
            val sync = Single.create<Pair<List<Int>, String>> { syncEmitter ->
                try {
                    val dispose = subscribe
                    val responseItems = mutableListOf<Pair<GetCollectionAidResponse, Int>>()
                    val syncResponses = mutableListOf<Int>()
                    // Batches of four, run one after another through blockingGet, as in the AId
                    // variant.
                    val splitList = singleList.chunked(4)
                    var index = 0
                    while (true) {
                        val syncSingles = splitList.getOrNull(index) ?: break
                        // 取得処理を実行
                        with(Single.zip(syncSingles) {
                            it.filterIsInstance<Pair<GetCollectionAidResponse, Int>>()
                        }.blockingGet()) {
                            val getCollectionList = this.map {
                                it.first
                            }
                            if (mainThread) {
                                ThreadUtils.runOnUiThread(Runnable {
                                    if (dispose != null && !dispose.isDisposed) {
                                        notificationResponseList(getCollectionList)
                                    }
                                })
                            } else {
                                notificationResponseList(getCollectionList)
                            }

                            responseItems.addAll(this)
                            syncResponses.add(this.fold(0) { total, next ->
                                total + next.second
                            })


                        }
                        index++

                        if (resultDisposable.isDisposed) {
                            break
                        }

                    }

                    syncEmitter.onSuccess(responseItems.map { it.second } to syncResponses.joinToString(separator = ","))
                } catch (t: Throwable) {
                    syncEmitter.tryOnError(t)
                }
            }

            // Unlike the AId variant, the blocking loop runs on a new thread rather than an io
            // thread.
            val newSyncList = sync.subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())

            subscribe = newSyncList.subscribe({
                // 戻り値に応じて処理を行う

                TimingLogger.logComplete(simpleName, "getTitleSeriesByCollectionId", "syncSingleList()",
                    start, System.currentTimeMillis(), it.first.fold(0) { total, next ->
                        total + next
                    }, null, it.second, singleList.count())

                // Skips settling when a failed response or a disposal already ended the outer
                // Single.
                if (resultDisposable.isDisposed == false) {
                    setRetryCountAndNextDate(RetrySettingRequest.SUCCESS)
                    emitter.onSuccess(resultAIdInfo)
                    resultDisposable.clear()
                }
            }, {
                TimingLogger.logError(simpleName, "getTitleSeriesByCollectionId", "syncSingleList()", start, System.currentTimeMillis())

                if (resultDisposable.isDisposed == false) {
                    setRetryCountAndNextDate(RetrySettingRequest.RETRY)
                    emitter.onError(ServerApiException(GetCollectionAidResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F05, it))
                    resultDisposable.clear()
                }
            })
            // Holding the subscription in the emitter's resource means disposing the returned
            // Single also disposes the batch subscription.
            resultDisposable.add(subscribe)

        }

    }

}
