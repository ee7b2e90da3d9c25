/*
 * Emits the first part of each Pair produced by a list of Singles, running them in blocking chunks
 * so that no more than maxThread are zipped at once. The second parts must be numbers. Their
 * per-chunk sums, joined with commas, and their total go to TimingLogger.logComplete. Failures go
 * to TimingLogger.logError and then to emitter.onError.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import analytics.TimingLogger
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils

class UpdateSingleOnSubscribe<T>(
    private val singleList: List<Single<*>>,
    private val dispose: Disposable?,
    private val maxThread: Int,
    private val isObserveUiThread: Boolean,
    private val callClassName: String,
    private val callMethodName: String,
) : SingleOnSubscribe<List<T>> {

    override fun subscribe(emitter: SingleEmitter<List<T>>) {
        val start = System.currentTimeMillis()
        val singleResult: Pair<ArrayList<Pair<*, *>>, ArrayList<Int>>
        try {
            val retItemList = arrayListOf<Pair<*, *>>()
            val unprocessedList = arrayListOf<Int>()
            // Runs at most maxThread singles at a time and collects each chunk's count sum
            for (chunkSingle in singleList.chunked(maxThread)) {
                // Each chunk must finish before the next one is zipped. A non-positive maxThread
                // makes chunked throw into the catch below.
                val singles = Single.zip(chunkSingle, UpdatePairFilter).blockingGet() as List<Pair<*, *>>
                val obtainDetailResponse = singles.map { it.first }
                if (isObserveUiThread) {
                    // When isObserveUiThread is set, disposes the given Disposable on the UI
                    // thread after every chunk.
                    ThreadUtils.runOnUiThread(UpdateDisposeRunnable(dispose, obtainDetailResponse))
                }
                retItemList.addAll(singles)
                // For example, three sources with counts 2,5,1 and maxThread 2 give chunk sums 7
                // and 1, logged as "7,1" with a total of 8.
                unprocessedList.add(singles.sumBy { (it.second as Number).toInt() })
            }
            singleResult = Pair(retItemList, unprocessedList)
        } catch (e: Throwable) {
            TimingLogger.logError(callClassName, callMethodName, "syncSingleListOnSingle()", start, System.currentTimeMillis())
            emitter.onError(e)
            return
        }
        try {
            TimingLogger.logComplete(
                callClassName, callMethodName, "syncSingleListOnSingle()", start, System.currentTimeMillis(),
                singleResult.first.sumBy { (it.second as Number).toInt() }, null, singleResult.second.joinToString(","),
                singleList.size
            )
            emitter.onSuccess(singleResult.first.map { it.first as T })
        } catch (e: Throwable) {
            TimingLogger.logError(callClassName, callMethodName, "syncSingleListOnSingle()", start, System.currentTimeMillis())
            emitter.onError(e)
        }
    }

}
