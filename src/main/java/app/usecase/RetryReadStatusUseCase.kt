/*
 * Replays read-status uploads that were queued for retry. For each queued entry, the use case
 * loads the book item and its stored read position together, posts them with the session token,
 * and deletes the entry once the post succeeds. Errors are sorted in two stages. The inner handler
 * turns everything except HttpException and ServerApiException into UnexpectedException. The outer
 * handler then fails the whole run, keeps the entry, or drops it.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import app.model.BookItem
import app.model.ItemRetry
import app.preference.PrefKeys
import app.repository.ItemRepository
import app.repository.ItemRetryRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadStatusRepository
import retrofit2.HttpException
import rxutil.toObservable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import java.nio.charset.Charset
import java.util.Date

class RetryReadStatusUseCase(
    private val readStatusRepository: ReadStatusRepository,
    private val itemRepository: ItemRepository,
    private val itemRetryRepository: ItemRetryRepository,
    private val preferenceRepository: PreferenceStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceTracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun retryReadStatus(): Completable {
        firebaseParam.setCallMethod("RetryReadStatusUseCase", "retryReadStatus", 49)
        // The whole chain runs inside a traced Completable under this name, so the trace covers
        // every entry of one run.
        return performanceTracer.monitorCompletable("RetryReadStatusUseCase#retryReadStatus") {
            // Example traces: a ServerApiException from the post passes the inner handler
            // unchanged and reaches the outer else branch, so the entry is deleted. A failure
            // while loading the item or read position skips the inner handler, so it is also
            // deleted unless it is an HttpException. A missing token becomes UnexpectedException,
            // so the entry is kept for a later run.
            queryItemRetryList()
                .flatMapObservable { itemRetryList -> itemRetryList.toObservable() }
                .flatMapCompletable { itemRetry ->
                    Single.zip(queryItemByAId(itemRetry.aId),
                        queryReadStatus(itemRetry.aId),
                        BiFunction { item: BookItem, readStatus: ReadEndPosEntity ->
                            Pair(item, readStatus)
                        }
                    )
                        .flatMapCompletable { pair ->
                            postItemReadStatusFor(pair.first, pair.second)
                                .andThen(deleteItemRetry(itemRetry))
                                .onErrorResumeNext {
                                    // Errors other than HttpException and ServerApiException are wrapped as unexpected
                                    when (it) {
                                        is HttpException, is ServerApiException -> Completable.error(
                                            it
                                        )
                                        else -> Completable.error(UnexpectedException())
                                    }
                                }
                        }.onErrorResumeNext {
                            // HttpException fails the whole retry, unexpected errors keep the entry, other errors drop it
                            when (it) {
                                is HttpException -> Completable.error(it)
                                is UnexpectedException -> Completable.complete()
                                else -> deleteItemRetry(itemRetry)
                            }
                        }
                }
        }
    }

    /**
     * Marker type that only tells the outer handler to keep the retry entry. It carries no message
     * or cause.
     */
    class UnexpectedException : Throwable()

    companion object

    private fun queryItemRetryList(): Single<List<ItemRetry>> =
        itemRetryRepository.queryItemRetryList()

    private fun queryReadStatus(aId: AId): Single<ReadEndPosEntity> =
        readStatusRepository.queryReadStatus(aId.value)

    private fun queryItemByAId(aId: AId): Single<BookItem> =
        itemRepository.queryItemByAId(aId)

    private fun postItemReadStatusFor(item: BookItem, readStatus: ReadEndPosEntity): Completable {
        val readStatusCode = item.readingStatus
        // Date reads browseStartTime as epoch milliseconds.
        val lastKReadDate = Date(item.browseStartTime)

        // Fails this entry before any request is sent. The inner handler wraps this error, so the
        // entry survives.
        val coreToken = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
            ?: return Completable.error(IllegalStateException("core token does not exist"))

        // A null position is sent as an empty string. The bytes are decoded with the platform
        // default charset.
        val readPos = String(readStatus.currenPos ?: byteArrayOf(), Charset.defaultCharset())
        return readStatusRepository.postReadStatus(
            item.aid, coreToken, readPos, lastKReadDate, readStatusCode,
            readStatus.readPercent, readStatus.readPage, readStatus.totalPage, firebaseParam
        )
    }

    /**
     * Called after a successful post, and also for errors the outer handler chooses to drop.
     */
    private fun deleteItemRetry(itemRetry: ItemRetry): Completable =
        itemRetryRepository.deleteItemRetry(itemRetry.aId)
}
