/*
 * Works out which of a list of ids the server marks as hidden. getAllHiddenItem splits the ids
 * into groups of 25 and builds one request per group on the io scheduler, each mapped by
 * ContentsObtainMapper into a pair of hidden aids and the response's dataNum. HiddenBookSupplier
 * hands those requests to ListSyncSubscriber, which runs them four at a time, blocking on each
 * batch, logs timing and counts, and emits the aid lists in request order. The supplier then joins
 * them into one list, and the whole pipeline is passed to monitorSingle under a fixed trace name.
 */
package app.usecase

import analytics.TimingLogger
import app.constant.ApiCode
import app.repository.ContentsObtainRepository
import app.repository.HiddenBookRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.chromium.base.ThreadUtils

class HiddenItemUseCase (
    private val contentsObtainActualRepository: ContentsObtainRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The request Singles are built here, but they are combined only when the supplier's Single
     * runs. Example: 60 ids give chunks of 25, 25 and 10, so three requests, which all fall in the
     * first batch of four. An empty id list builds no requests, and the supplier then emits an
     * empty list.
     */
    fun getAllHiddenItem(checkHiddenAidList: List<AId>): Single<List<String>> {
        // Records the calling-method labels on the shared parameter object before any request is
        // built; the same object is then passed into every fetch below.
        firebaseParam.setCallMethod(
            "GetDeleteItemUseCase",
            "getAllHiddenItem",
            37
        )

        // One request per chunk of 25 ids
        val singleList = checkHiddenAidList
            .chunked(25)
            .map { aidCheckList ->
                contentsObtainActualRepository
                    .fetchContentsObtainActual(aidCheckList, firebaseParam)
                    .map(ContentsObtainMapper)
                    .subscribeOn(Schedulers.io())
            }

        // The trace name passed here is a literal string, so it must stay in step with any
        // dashboards that filter on it.
        return performanceMonitoringRepository.monitorSingle(
            traceName = "GetDeleteItemUseCase#getAllHiddenItem",
            method = HiddenBookSupplier(singleList)
        )
    }

    /**
     * Turns one response into a pair of (aids whose hiddenFlag is 1, dataNum). A non-success
     * response throws ServerApiException, which fails that request's Single and, through zip, its
     * whole batch. A missing retrievedData or contentsInfo gives an empty list, and a missing
     * dataNum gives 0. Example: entries flagged 1, 0, 1 yield the first and third aid, and any
     * null aid is dropped by mapNotNull.
     */
    private object ContentsObtainMapper : (GetContentsObtainActualResponse) -> Pair<List<String>, Int> {
        override fun invoke(response: GetContentsObtainActualResponse): Pair<List<String>, Int> {
            if (!response.isSuccess) {
                throw ServerApiException(response, ApiCode.CORE_APICODE_A010.value)
            }
            val retrievedData = response.retrievedData
            return (retrievedData?.contentsInfo?.mapNotNull { info ->
                if (info.hiddenFlag == 1) {
                    info.aid
                } else {
                    null
                }
            } ?: emptyList()) to (retrievedData?.dataNum ?: 0)
        }
    }

    /**
     * Holds the per-chunk requests. When invoked, it builds a Single that runs them through
     * ListSyncSubscriber and then concatenates the aid lists in chunk order.
     */
    private class HiddenBookSupplier(
        private val sources: List<Single<Pair<List<String>, Int>>>
    ) : () -> Single<List<String>> {
        override fun invoke(): Single<List<String>> {
            return Single.create(
                ListSyncSubscriber(
                    sources = sources,
                    className = HiddenBookRepository::class.java.simpleName,
                    methodName = "getHiddenBook",
                    singleObserver = null
                )
            )
                .map(FlattenListFunction)
        }

        private object FlattenListFunction : (List<List<String>>) -> List<String> {
            override fun invoke(it: List<List<String>>): List<String> {
                return it.flatten()
            }
        }

        /**
         * Runs the sources in batches of chunkSize, which defaults to 4. It blocks the subscribing
         * thread on each batch before starting the next, so at most chunkSize requests are in
         * flight at once. Example: 9 sources run as batches of 4, 4 and 1, and the results keep
         * source order.
         */
        private class ListSyncSubscriber<T>(
            private val sources: List<Single<Pair<T, Int>>>,
            private val className: String,
            private val methodName: String,
            private val singleObserver: Disposable?,
            private val chunkSize: Int = 4,
            private val needWaitingUp: Boolean = false,
        ) : SingleOnSubscribe<List<T>> {
            override fun subscribe(emitter: SingleEmitter<List<T>>) {
                val start = System.currentTimeMillis()
                try {
                    val result = mutableListOf<Pair<T, Int>>()
                    val dataNum = mutableListOf<Int>()
                    // Single.zip fails as soon as any request in a batch errors. blockingGet then
                    // throws, the later batches are never started, and the catch below reports the
                    // error.
                    sources.chunked(chunkSize)
                        .forEachIndexed { index, singles ->
                            @Suppress("UNCHECKED_CAST")
                            val part: List<Pair<T, Int>> =
                                Single.zip(singles, PairFilterFunction).blockingGet() as List<Pair<T, Int>>
                            if (needWaitingUp) {
                                ThreadUtils.runOnUiThread(Runnable { singleObserver?.dispose() })
                            }
                            result.addAll(part)
                            // Stores one dataNum total per batch, used only for the drawDataCount
                            // log field.
                            dataNum.add(part.sumOf { it.second })
                        }
                    val (success, dataNumList) = result to dataNum
                    val end = System.currentTimeMillis()
                    // Example: batches summing to 30 and 12 log totalDataCount 42 and
                    // drawDataCount "30,12".
                    val sumOfDataNum = success.sumOf { it.second }
                    TimingLogger.logComplete(
                        callClassName = className,
                        callMethodName = methodName,
                        methodName = "syncSingleListOnSingle()",
                        startTime = start,
                        endTime = end,
                        totalDataCount = sumOfDataNum,
                        null,
                        drawDataCount = dataNumList.joinToString(","),
                        threadCount = sources.size
                    )
                    // Only the first element of each pair, the aid list, reaches the caller; the
                    // counts are used only for logging.
                    emitter.onSuccess(success.map { pair -> pair.first })
                } catch (e: Throwable) {
                    // Logs the elapsed time of the failed run, then forwards the original
                    // throwable unchanged.
                    TimingLogger.logError(
                        callClassName = className,
                        callMethodName = methodName,
                        methodName = "syncSingleListOnSingle()",
                        startTime = start,
                        endTime = System.currentTimeMillis()
                    )
                    emitter.onError(e)
                }
            }

            /**
             * zip hands the combiner an Array<Any>. This keeps only the Pair elements, and the
             * unchecked cast above relies on every source emitting a Pair, which
             * ContentsObtainMapper always does.
             */
            private object PairFilterFunction : (Array<Any>) -> List<Pair<*, *>> {
                override fun invoke(list: Array<Any>): List<Pair<*, *>> {
                    return list.filterIsInstance<Pair<*, *>>()
                }
            }
        }
    }

    companion object
}
