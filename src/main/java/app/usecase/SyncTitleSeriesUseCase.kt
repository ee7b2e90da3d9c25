/*
 * Resolves title-series AIds from shelf, collection and aid identifiers, and syncs the item
 * details of the series it finds. Each public method first records its caller on the shared
 * firebaseParam, then builds its Rx pipeline inside a tracing wrapper keyed by
 * "SyncTitleSeriesUseCase#method". getTitleSeries merges shelf-derived collection ids with the
 * given ones, looks series up by collection, then tops the result up by aid or by collection
 * match. The two sync methods look series up on the io scheduler and pass any non-empty result to
 * the item-detail use case, finishing when that save finishes.
 */
package app.usecase

import android.annotation.SuppressLint
import app.model2.ShelfId
import app.repository.CollectionSeriesRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncTitleSeriesRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class SyncTitleSeriesUseCase(private val firebaseParam: FirebaseEventParameterRepositoryImpl) {

    companion object

    private val useCaseExecutor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val titleSeriesRepository: CollectionSeriesRepository = SyncTitleSeriesRepositoryImpl
    /**
     * Built with the same firebaseParam instance, so caller records from both use cases go to one
     * parameter holder.
     */
    private val saveBookInfoUseCase = SyncItemDetailUseCase(firebaseParam)

    /**
     * &title_id取得
     */
    @SuppressLint("CheckResult")
    fun getTitleSeries(
        shelfIdList: List<ShelfId>? = null,
        collectionIdList: List<CollectionId>? = null,
        aidList: List<AId>? = null
    ): Single<List<AId>> {
        // Runs when the method is called, not when the returned Single is subscribed.
        firebaseParam.setCallMethod("SyncTitleSeriesUseCase", "getTitleSeries", 156)
        return useCaseExecutor.monitorSingle(
            "SyncTitleSeriesUseCase#getTitleSeries"
        ) {
            Single.create { emitter ->
                var updatedCollectionIdList = collectionIdList

                // Collection ids found for the shelves come first, then the given ones; for
                // example, shelf lookup [C1] plus collectionIdList [C2] gives [C1, C2]. If the
                // shelf lookup returns null, the given list is kept unchanged.
                shelfIdList?.let { updatedCollectionIdList = titleSeriesRepository.getCollectionIdByShelfId(shelfIdList)?.plus(updatedCollectionIdList ?: listOf()) ?: updatedCollectionIdList }

                // Ids with an empty value are dropped, and a null list becomes an empty request at
                // emission.
                val validatedCollectionIdList = updatedCollectionIdList?.filter { it.value.isNotEmpty() }
                emitter.onSuccess((validatedCollectionIdList ?: listOf()))
            }.flatMap { requestCollectionList ->
                ArrayList<AId>().let { resultList ->
                    if (requestCollectionList.isEmpty()) {
                        // With no collection ids to request, aidList is never looked up and the
                        // result is empty.
                        Single.just(resultList)
                    } else {
                        titleSeriesRepository.getTitleSeriesByCollectionId(requestCollectionList.toList(), firebaseParam).flatMap { collectionResult ->
                            resultList.addAll(collectionResult)
                            // aids not already covered by the collection result
                            val notMatchCollection = aidList?.filterNot { collectionResult.map { aid -> aid.value }.contains(it.value) }
                            // Only one follow-up lookup runs. For example, if the collection
                            // result is [A1] and aidList is [A1, A2], only A2 is fetched by aid.
                            // If no aids remain, the originally passed collectionIdList is used,
                            // without the shelf-derived ids.
                            if (!notMatchCollection.isNullOrEmpty()) {
                                titleSeriesRepository.getTitleSeriesByAId(notMatchCollection, firebaseParam)
                            } else {
                                if (!collectionIdList.isNullOrEmpty()) {
                                    titleSeriesRepository.getMatchCollectionIdItem(collectionIdList)
                                } else {
                                    Single.just(emptyList())
                                }
                            }
                        }.map { otherAid ->
                            resultList.addAll(otherAid)
                            // Holds the collection result followed by the follow-up result, with
                            // no duplicate removal between the two.
                            resultList
                        }
                    }
                }
            }
        }
    }

    /**
     * 指定の書籍の情報取得
     * @param requestAidList 取得したい書籍のaidリスト
     */
    @SuppressLint("CheckResult")
    fun startSyncTitleSeriesByAid(
        requestAidList: List<AId>,
        onDBFlag: Boolean = false,
        isCreateListPage: Boolean = false,
        listener: SyncItemDetailRepositoryImpl.SaveBookInfoListener? = null
    ): Completable {
        firebaseParam.setCallMethod("SyncTitleSeriesUseCase", "startSyncTitleSeriesByAid", 125)
        return useCaseExecutor.monitorCompletable("SyncTitleSeriesUseCase#startSyncTitleSeriesByAid") {
            // Subscribes to the lookup inside create and forwards errors from both the lookup and
            // the save to this emitter, so the Completable ends only after the save ends.
            Completable.create { emitter ->
                titleSeriesRepository.getTitleSeriesByAId(requestAidList, firebaseParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ titleSeries ->
                        if (!titleSeries.isNullOrEmpty()) {
                            // The save is started only for a non-empty lookup result, passing the
                            // caller's flags and listener through unchanged.
                            saveBookInfoUseCase.syncItemDetailNoneTitleSetup(titleSeries, onDBFlag, isCreateListPage, listener)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe({
                                    emitter.onComplete()
                                }, {
                                    emitter.onError(it)
                                })
                        } else {
                            // A null or empty lookup completes without starting a save.
                            emitter.onComplete()
                        }
                    }, {
                        emitter.onError(it)
                    })
            }
        }
    }


    /**
     * 指定の書籍の情報取得
     * @param collectionIdList 取得したい書籍のcollectionIdリスト
     */
    @SuppressLint("CheckResult")
    fun startSyncTitleSeriesByCollectionId(
        collectionIdList: List<CollectionId>,
        onDBFlag: Boolean = false,
        isCreateListPage: Boolean = false,
        listener: SyncItemDetailRepositoryImpl.SaveBookInfoListener? = null
    ): Completable {
        firebaseParam.setCallMethod("SyncTitleSeriesUseCase", "startSyncTitleSeriesByCollectionId", 89)
        return useCaseExecutor.monitorCompletable("SyncTitleSeriesUseCase#startSyncTitleSeriesByCollectionId") {
            // Same flow as the aid-based sync, except the series lookup is by collection id.
            Completable.create { emitter ->
                titleSeriesRepository.getTitleSeriesByCollectionId(collectionIdList, firebaseParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ titleSeries ->
                        if (!titleSeries.isNullOrEmpty()) {
                            // Runs the same save as the aid-based sync, and completes or fails
                            // with it.
                            saveBookInfoUseCase.syncItemDetailNoneTitleSetup(titleSeries, onDBFlag, isCreateListPage, listener)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe({
                                    emitter.onComplete()
                                }, {
                                    emitter.onError(it)
                                })
                        } else {
                            emitter.onComplete()
                        }
                    }, {
                        emitter.onError(it)
                    })
            }
        }
    }
}
