/*
 * Syncs item details for entries with a null collection id, one repository page for each multiple
 * of offsetStep up to totalDataCount, and logs timings along the way. The pages are processed in
 * batches of threadCount. Within a batch the pages run in parallel on the io scheduler, and the
 * calling thread blocks until the batch ends before it starts the next one. All the work happens
 * inside invoke, and it returns an already-completed Completable.
 */
package app.usecase

import analytics.TimingLogger
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

typealias  OffsetBookSyncFunction = (Int) -> Completable

class RepeatOffsetSyncByCollection(
    private val offsetStep: Int,
    private val threadCount: Int,
    private val category : String,
    private val subCategory: String,
    private val startTime: Ref.LongRef,
    private val useCase: SyncShelfListUseCase
) :
        OffsetBookSyncFunction{
    override fun invoke(totalDataCount: Int): Completable {
        var processedCounter = 1

        // The paging only runs when offsetStep is at least 1 and below totalDataCount. Otherwise
        // nothing is fetched, and only the completion log is written, with a count of 1.
        if (offsetStep in 1..<totalDataCount) {
            // With a total of 250 and a step of 100, loopCount is 2 and the offsets are 100 and
            // 200. With a total of 300 the offsets are 100, 200 and 300, so the last one equals
            // the total.
            val loopCount = totalDataCount / offsetStep
            val offsets = mutableListOf<Int>()
            if (loopCount >= 1) {
                for (i in 1..loopCount) {
                    offsets.add(offsetStep * i)
                }
            }
            // Five offsets with threadCount 2 become the batches [o1,o2], [o3,o4] and [o5].
            // chunked throws if threadCount is not positive.
            offsets.chunked(threadCount).forEach { chunk ->
                val tasks = chunk.map { offset ->
                    useCase.syncRepository.getSyncCollectionIdNullAid(offset)
                        .flatMapCompletable { useCase.syncItemDetailsByIds(null, it.map { aid -> AId(aid) }) }
                        .subscribeOn(Schedulers.io())
                }
                val start = System.currentTimeMillis()
                // merge subscribes to every task in the batch at once. blockingAwait rethrows the
                // first error, which stops the remaining batches and skips logComplete.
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
            // The count is one plus the number of offsets, so offsets 100 and 200 give 3.
            processedCounter = 1 + offsets.size
        }
        val end = System.currentTimeMillis()
        // The caller's LongRef is read at this point, so the logged duration covers the whole run,
        // including every batch.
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
