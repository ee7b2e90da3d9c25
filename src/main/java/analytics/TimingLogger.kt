package analytics

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import app.util.LogUtils
import kotlin.jvm.internal.Ref

object TimingLogger {

    fun logComplete(
        callClassName: String,
        callMethodName: String,
        methodName: String,
        startTime: Long,
        endTime: Long,
        totalDataCount: Int? = null,
        firstDataCount: Int? = null,
        drawDataCount: String? = null,
        threadCount: Int? = null
    ) {
        logTiming(
            typeName = "complete",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime,
            totalDataCount = totalDataCount,
            firstDataCount = firstDataCount,
            drawDataCount = drawDataCount,
            threadCount = threadCount,
            defaultCountString = "-"
        )
    }

    /**
     * Parameter order differs from logComplete: methodName comes first, then callMethodName, then
     * callClassName. Positional callers depend on this order.
     */
    fun logProcessing(
        methodName: String,
        callMethodName: String,
        callClassName: String,
        startTime: Long,
        endTime: Long,
        freeText: String
    ) {
        logTiming(
            typeName = "processing",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime,
            freeText = freeText
        )
    }

    /**
     * Logs only the elapsed time, with no count fields and no free text.
     */
    fun logError(
        methodName: String,
        callMethodName: String,
        callClassName: String,
        startTime: Long,
        endTime: Long
    ) {
        logTiming(
            typeName = "error",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime
        )
    }

    fun logTiming(
        typeName: String,
        callClassName: String,
        callMethodName: String,
        methodName: String,
        startTime: Long,
        endTime: Long,
        totalDataCount: Int? = null,
        firstDataCount: Int? = null,
        drawDataCount: String? = null,
        threadCount: Int? = null,
        defaultCountString: String = "",
        freeText: String = ""
    ) {
        // An empty defaultCountString drops all four count fields. logComplete passes "-", so each
        // missing count prints as "-".
        val totalDataCountString = when {
            defaultCountString.isEmpty() -> ""
            totalDataCount == null -> ", totalDataCount=$defaultCountString"
            else -> ", totalDataCount=$totalDataCount"
        }
        val firstDataCountString = when {
            defaultCountString.isEmpty() -> ""
            firstDataCount == null -> ", firstDataCount=$defaultCountString"
            else -> ", firstDataCount=$firstDataCount"
        }
        val drawDataCountString = when {
            defaultCountString.isEmpty() -> ""
            drawDataCount == null -> ", drawDataCount=$defaultCountString"
            else -> ", drawDataCount=$drawDataCount"
        }
        val threadCountString = when {
            defaultCountString.isEmpty() -> ""
            threadCount == null -> ", threadCount=$defaultCountString"
            else -> ", threadCount=$threadCount"
        }
        // Example: start 1000, end 1250, totalDataCount 10 gives "TimingLogger A#b() m complete.
        // processing time=250, totalDataCount=10, firstDataCount=-, drawDataCount=-,
        // threadCount=-". freeText is appended with no separator.
        LogUtils.logMessage("${javaClass.simpleName} $callClassName#$callMethodName() $methodName $typeName. processing time=${endTime - startTime}$totalDataCountString$firstDataCountString$drawDataCountString$threadCountString$freeText")
    }

    /**
     * Forwards each value to function unchanged. A function that accepts null fits as well.
     */
    class ConsumerAdapter<T : Any>(val function: Function1<T, Unit>) : Consumer<T> {
        override fun accept(o: T) {
            function(o)
        }
    }

    class FunctionAdapter<T : Any, R : Any>(val function: Function1<T, R>) : Function<T, R> {
        override fun apply(o: T): R = function(o)
    }

    /** The number of requests that syncSingleListOnSingle runs at once when the caller gives none. */
    const val DEFAULT_MAX_THREAD = 4

    /**
     * Runs the requests, at most maxThread at a time, and gives their results in list order. Each
     * request gives its result paired with its data count; the counts go to the complete log
     * (their sum as totalDataCount, each one in drawDataCount) and only the results are passed
     * on. Any request's error fails the whole and is logged with the elapsed time.
     *
     * @param maxThread 同時に実行するリクエスト数
     * @param disposable a CompositeDisposable here gets the subscription, so clearing it cancels
     * the requests still running; null, or another kind of Disposable, leaves that to the
     * subscriber of the result
     * @param isObserveUiThread true: the result is delivered on the main thread
     */
    fun <T : Any> List<Single<Pair<T, Int>>>.syncSingleListOnSingle(
        maxThread: Int = DEFAULT_MAX_THREAD,
        disposable: Disposable? = null,
        isObserveUiThread: Boolean = false,
        callClassName: String,
        callMethodName: String
    ): Single<List<T>> {
        val singleList = this
        val startTime = Ref.LongRef()
        val zipped = Completable.create(StartTimeRecorder(startTime))
            .andThen(
                Observable.fromIterable(singleList)
                    .concatMapEager({ it.toObservable() }, maxThread.coerceAtLeast(1), 1)
                    .toList()
            )
            .doOnSuccess { results ->
                logComplete(
                    callClassName,
                    callMethodName,
                    "syncSingleListOnSingle()",
                    startTime.element,
                    System.currentTimeMillis(),
                    totalDataCount = results.sumOf { it.second },
                    drawDataCount = results.joinToString(",") { it.second.toString() },
                    threadCount = maxThread
                )
            }
            .doOnError {
                logError("syncSingleListOnSingle()", callMethodName, callClassName, startTime.element, System.currentTimeMillis())
            }
            .map { results -> results.map { it.first } }
            .doOnSubscribe { (disposable as? CompositeDisposable)?.add(it) }
        return if (isObserveUiThread) zipped.observeOn(AndroidSchedulers.mainThread()) else zipped
    }

    /**
     * [syncSingleListOnSingle] with the maximum given by position, the way the batch callers pass
     * it.
     */
    fun <T : Any> List<Single<Pair<T, Int>>>.syncSingleListOnSingle(
        maxThread: Int,
        callClassName: String,
        callMethodName: String
    ): Single<List<T>> = syncSingleListOnSingle(
        maxThread = maxThread,
        disposable = null,
        isObserveUiThread = false,
        callClassName = callClassName,
        callMethodName = callMethodName
    )

    /**
     * [syncSingleListOnSingle] for callers that hold the list as an argument.
     */
    @JvmName("syncSingleListOnSingleOf")
    fun <T : Any> syncSingleListOnSingle(
        singleList: List<Single<Pair<T, Int>>>,
        maxThread: Int = DEFAULT_MAX_THREAD,
        callClassName: String,
        callMethodName: String
    ): Single<List<T>> = singleList.syncSingleListOnSingle(
        maxThread = maxThread,
        disposable = null,
        isObserveUiThread = false,
        callClassName = callClassName,
        callMethodName = callMethodName
    )

    /**
     * Like [syncSingleListOnSingle], then hands the results to onComplete and completes.
     */
    fun <T : Any> syncSingleListOnComplete(
        singleList: List<Single<Pair<T, Int>>>,
        disposable: CompositeDisposable,
        callClassName: String,
        callMethodName: String,
        onComplete: (List<T>) -> Unit
    ): Completable = singleList.syncSingleListOnSingle(
        disposable = disposable,
        callClassName = callClassName,
        callMethodName = callMethodName
    ).doOnSuccess { onComplete(it) }.ignoreElement()

    /**
     * Paged fetch: firstPage fetches the first page and gives the total data count; the other
     * pages start at offsetUnit, 2 * offsetUnit ... below that count and are fetched threadCount
     * at a time by fetchOffset. Example: a total of 60 with offsetUnit 25 fetches offsets 25 and
     * 50 after the first page.
     */
    fun syncRepeatOffsetOnComplete(
        firstPage: Single<Int>,
        callClassName: String,
        callMethodName: String,
        offsetUnit: Int,
        threadCount: Int,
        fetchOffset: (Int) -> CompletableSource
    ): Completable {
        val startTime = Ref.LongRef()
        val errorHandler = SyncOffsetErrorHandler(callMethodName, callClassName, startTime)
        return Completable.create(StartTimeRecorder(startTime))
            .andThen(firstPage)
            .flatMapCompletable { totalDataCount ->
                Completable.merge(
                    Flowable.fromIterable(remainingOffsets(totalDataCount, offsetUnit)).map { fetchOffset(it) },
                    threadCount.coerceAtLeast(1)
                )
                    .doOnComplete {
                        logComplete(
                            callClassName,
                            callMethodName,
                            "syncRepeatOffsetOnComplete()",
                            startTime.element,
                            System.currentTimeMillis(),
                            totalDataCount = totalDataCount,
                            threadCount = threadCount
                        )
                    }
            }
            .onErrorResumeNext { errorHandler(it) }
    }

    /**
     * [syncRepeatOffsetOnComplete] for pages fetched as a Single; their values are not used.
     */
    fun syncRepeatOffsetToSingleOnComplete(
        firstPage: Single<Int>,
        callClassName: String,
        callMethodName: String,
        offsetUnit: Int,
        threadCount: Int,
        fetchOffset: (Int) -> Single<*>
    ): Completable {
        val startTime = Ref.LongRef()
        val errorHandler = SyncSingleOffsetErrorHandler(callMethodName, callClassName, startTime)
        return Completable.create(SyncSingleOffsetStartTimeRecorder(startTime))
            .andThen(firstPage)
            .flatMapCompletable { totalDataCount ->
                Completable.merge(
                    Flowable.fromIterable(remainingOffsets(totalDataCount, offsetUnit)).map { fetchOffset(it).ignoreElement() },
                    threadCount.coerceAtLeast(1)
                )
                    .doOnComplete {
                        logComplete(
                            callClassName,
                            callMethodName,
                            "syncRepeatOffsetToSingleOnComplete()",
                            startTime.element,
                            System.currentTimeMillis(),
                            totalDataCount = totalDataCount,
                            threadCount = threadCount
                        )
                    }
            }
            .onErrorResumeNext { errorHandler(it) }
    }

    /**
     * The offsets after the first page: offsetUnit, 2 * offsetUnit ... while below totalDataCount.
     * A unit of 0 or less gives none.
     */
    private fun remainingOffsets(totalDataCount: Int, offsetUnit: Int): List<Int> {
        if (offsetUnit <= 0) return emptyList()
        return (offsetUnit until totalDataCount step offsetUnit).toList()
    }
}
