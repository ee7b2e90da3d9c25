/*
 * Pages through collection ids with the all-collections or star-and-directory query, chosen by
 * isAll, at each multiple of offsetStep up to totalDataCount. The offsets are processed in batches
 * of threadCount. Within a batch, each page's collection ids go through syncCollectionIdSet in
 * parallel. The resulting sets are joined, the titles for the combined set are rebuilt, and the
 * use case is refreshed. Every batch blocks the calling thread until it finishes, and invoke
 * returns an already-completed Completable.
 */
package app.usecase

import analytics.TimingLogger
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class RepeatOffsetToSingleSync(
    private val offsetStep: Int,
    private val threadCount: Int,
    private val category : String,
    private val subCategory: String,
    private val startTime: Ref.LongRef,
    private val useCase: SyncShelfListUseCase,
    private val isAll: Boolean,
    private val useCase2: SyncShelfListUseCase
) :
        OffsetBookSyncFunction {
    override fun invoke(totalDataCount: Int): Completable {
        var processedCounter = 1

        // Only a step between 1 and totalDataCount minus one produces offsets. Otherwise nothing
        // is synced and the summary logs a count of 1.
        if (offsetStep in 1..<totalDataCount) {
            // For example, a total of 500 and a step of 200 give loopCount 2 and the offsets 200
            // and 400.
            val loopCount = totalDataCount / offsetStep
            val offsets = mutableListOf<Int>()
            if (loopCount >= 1) {
                for (i in 1..loopCount) {
                    offsets.add(offsetStep * i)
                }
            }
            // chunked needs a positive threadCount. With 3 offsets and threadCount 2, the batches
            // are [o1,o2] and [o3].
            offsets.chunked(threadCount).forEach { chunk ->
                val tasks = chunk.map { offset: Int ->
                    if (isAll) {
                        // The query is chosen per offset by isAll, so every page in a run uses the
                        // same query.
                        useCase.syncRepository.getSyncTargetAllDbCollectionId(offset)
                    } else {
                        useCase.syncRepository.getSyncTargetStarAndDirectoryDbCollectionId(offset)
                    }
                        .flatMap {
                            useCase.syncCollectionIdSet(it.map { CollectionId(it) }, null)
                        }
                        .subscribeOn(Schedulers.io())
                }
                val start = System.currentTimeMillis()
                // zip passes the combiner an Array<Any>, so filterIsInstance restores the Set
                // type. Because of type erasure the check is on Set only. blockingGet rethrows the
                // first failing page's error, which aborts the remaining batches.
                Single.zip(tasks){ it.filterIsInstance<Set<CollectionId>>() }
                    .blockingGet()
                    .flatten()
                    .toSet()
                    .let {useCase.syncItemDetailUseCase
                        .rebuildTitle(it)
                        .doOnComplete {
                            // refreshAll runs only after rebuildTitle completes without error. It
                            // runs once per batch, not once per run, so two batches refresh twice.
                            useCase.refreshAll()
                        }
                    }.subscribeOn(Schedulers.io())
                    .blockingAwait()
                val end = System.currentTimeMillis()
                val offsetString = chunk.joinToString(",")
                TimingLogger.logProcessing(
                    methodName = "syncRepeatOffsetToSingleOnComplete()",
                    callMethodName = subCategory,
                    callClassName = category,
                    startTime =  start,
                    endTime = end,
                    freeText = ", totalDataCount=$totalDataCount,"
                            + " offset=$offsetString, threadCount=${chunk.size}"
                )
            }
            // Counts one plus the number of offsets, for example 3 for the offsets 200 and 400.
            processedCounter = 1 + offsets.size
        }
        val end = System.currentTimeMillis()
        // Uses the caller's startTime.element, so the logged total spans every batch.
        TimingLogger.logComplete(
            callClassName = category,
            callMethodName = subCategory,
            methodName = "syncRepeatOffsetToSingleOnComplete()",
            startTime = startTime.element,
            endTime = end,
            totalDataCount = totalDataCount,
            drawDataCount = processedCounter.toString()
        )
        return Completable.complete()
    }
}
