/*
 * Pages through dated item details with syncDatedItemDetails at each multiple of offsetStep up to
 * totalDataCount, and syncs each page's details through the use case's dao. The offsets are
 * grouped into batches of threadCount. Each batch runs in parallel on the io scheduler while the
 * calling thread blocks, so the batches run one after another. Per-batch timings and a final
 * summary go to TimingLogger, and invoke returns a Completable that has already completed.
 */
package app.usecase

import analytics.TimingLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import kotlin.jvm.internal.Ref

class RepeatOffsetSyncFunction(
    private val offsetStep: Int,
    private val threadCount: Int,
    private val category : String,
    private val subCategory: String,
    private val startTime: Ref.LongRef,
    private val useCase: SyncShelfListUseCase,
    private val date: Date,
) :
        OffsetBookSyncFunction{
    override fun invoke(totalDataCount: Int): Completable {
        var processedCounter = 1

        // If offsetStep is not between 1 and totalDataCount minus one, no offsets are built and
        // the summary reports a count of 1.
        if (offsetStep in 1..<totalDataCount) {
            // For example, a total of 1000 and a step of 300 give loopCount 3 and the offsets 300,
            // 600 and 900.
            val loopCount = totalDataCount / offsetStep
            val offsets = mutableListOf<Int>()
            if (loopCount >= 1) {
                for (i in 1..loopCount) {
                    offsets.add(offsetStep * i)
                }
            }
            // With threadCount 2, the offsets 300, 600 and 900 run as [300,600] and then [900].
            offsets.chunked(threadCount).forEach { chunk ->
                val tasks = chunk.map { offset ->
                    useCase.syncDatedItemDetails(date, offset)
                        .flatMapCompletable {
                            // syncItemDetail receives only the first element of the pair returned
                            // by syncDatedItemDetails.
                            useCase.syncItemDetailUseCase
                                .syncItemDetail(it.first, syncDao = useCase.dao)
                        }
                        .subscribeOn(Schedulers.io())
                }
                val start = System.currentTimeMillis()
                // The batch's errors surface here as a thrown exception. That exception stops the
                // loop and escapes invoke before logComplete runs.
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
            // The logged count is one plus the number of offsets, which gives 4 in the example
            // above.
            processedCounter = 1 + offsets.size
        }
        val end = System.currentTimeMillis()
        // The overall duration is measured from startTime.element, which the caller owns and sets
        // before invoke runs.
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
