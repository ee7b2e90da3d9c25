/*
 * For one date, fetches a dated item-detail page at each multiple of offsetStep up to
 * totalDataCount and syncs the details of each page. The offsets run in batches of threadCount.
 * The tasks in a batch run together on io threads while invoke blocks, and the next batch starts
 * only after the current one finishes. Each batch's timing is logged, and a final completion entry
 * is written. The returned Completable is already complete, because the work has finished by the
 * time it is built.
 */
package app.usecase

import analytics.TimingLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import kotlin.jvm.internal.Ref

class RepeatOffsetSyncDated(
    private val offsetStep: Int,
    private val threadCount: Int,
    private val category : String,
    private val subCategory: String,
    private val startTime: Ref.LongRef,
    private val useCase: SyncShelfListUseCase,
    private val date: Date,
) :
        OffsetBookSyncFunction {
    override fun invoke(totalDataCount: Int): Completable {
        var processedCounter = 1

        // When offsetStep is 0, negative, or not below the total, the loop is skipped and only the
        // completion log remains, with a count of 1.
        if (offsetStep in 1..<totalDataCount) {
            // For example, a total of 450 and a step of 200 give loopCount 2 and the offsets 200
            // and 400.
            val loopCount = totalDataCount / offsetStep
            val offsets = mutableListOf<Int>()
            if (loopCount >= 1) {
                for (i in 1..loopCount) {
                    offsets.add(offsetStep * i)
                }
            }
            // chunked(threadCount) groups the offsets into batches. A positive threadCount is
            // required, or chunked throws.
            offsets.chunked(threadCount).forEach { chunk ->
                val tasks = chunk.map { offset ->
                    useCase.syncDatedItemDetailsByOffset(date, offset)
                        .flatMapCompletable {
                            // Only the first element of each fetched pair is passed on to
                            // syncItemDetail, using the use case's dao.
                            useCase.syncItemDetailUseCase
                                .syncItemDetail(it.first, syncDao = useCase.dao)
                        }
                        .subscribeOn(Schedulers.io())
                }
                val start = System.currentTimeMillis()
                // blockingAwait rethrows the first failure in the batch. invoke then throws, the
                // later batches never run, and nothing is logged for the run as a whole.
                Completable.merge(tasks).blockingAwait()
                val end = System.currentTimeMillis()
                val offsetString = chunk.joinToString(",")
                TimingLogger.logProcessing(
                    methodName = "syncRepeatOffsetOnComplete()",
                    callMethodName = subCategory,
                    callClassName = category,
                    startTime =  start,
                    endTime = end,
                    freeText = ", totalDataCount=$totalDataCount,"
                            + " offset=$offsetString, threadCount=${chunk.size}"
                )
            }
            // processedCounter is one plus the number of offsets, for example 3 for the offsets
            // 200 and 400.
            processedCounter = 1 + offsets.size
        }
        val end = System.currentTimeMillis()
        // startTime.element is read here, so the total duration starts at whatever time the caller
        // stored in the shared reference.
        TimingLogger.logComplete(
            callClassName = category,
            callMethodName = subCategory,
            methodName = "syncRepeatOffsetOnComplete()",
            startTime = startTime.element,
            endTime = end,
            totalDataCount = totalDataCount,
            drawDataCount = processedCounter.toString()
        )
        return Completable.complete()
    }
}
