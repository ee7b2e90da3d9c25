/*
 * Runs Completables in sequential chunks, blocking on each merge, until one chunk fails, the list
 * runs out or the composite is empty. A chunk error reaches the emitter through
 * SyncErrorNotifyRunnable on the UI thread when isMain, or is sent directly otherwise. onComplete
 * follows only a run with no failed chunk, and TimingLogger records the run's timing either way.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import analytics.TimingLogger
import org.chromium.base.ThreadUtils

/**
 * disposable is passed only to SyncErrorNotifyRunnable, which ignores the error when it is null or
 * disposed.
 */
class SyncCompleteListTaskB(private val list : List<Completable>,
                            private val chunkSize: Int,
                            private val isMain : Boolean,
                            private val disposables: CompositeDisposable?,
                            private val tag : String,
                            private val name: String,
                            private val disposable: Disposable?) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {

        // Start time shared by the complete and the error timing logs.
        val startTime = System.currentTimeMillis()

        try {

            var i = 0

            var error = false

            while(true) {

                // Seven Completables with chunkSize 3 run as merges of 3, 3 and 1; a non-positive
                // chunkSize makes chunked throw into the catch.
                val chunk = list.chunked(chunkSize).getOrNull(i) ?: break

                // materialize turns the chunk's error into a notification, so its error is read
                // instead of thrown. Null means every member completed.
                val chunkError = Completable.merge(chunk).materialize<Unit>().blockingGet().error

                // A single failed chunk both ends the loop and suppresses onComplete.
                if(chunkError != null) {
                    error = true
                }

                if(isMain) {
                    // The error is emitted on the UI thread, which may happen after this method
                    // has returned.
                    ThreadUtils.runOnUiThread(SyncErrorNotifyRunnable(disposable, chunkError, emitter))
                } else {
                    // Off the UI thread a chunk error is emitted immediately; no error means
                    // nothing is sent.
                    chunkError?.let { emitter.onError(it) }
                }

                // A composite with no disposables, for example after dispose(), also ends the
                // loop, leaving the remaining chunks unrun.
                i++

                if(disposables?.size() == 0 || error) {
                    break
                }
            }

            // Recorded as complete even when a chunk failed, with the whole list's size as the
            // count.
            TimingLogger.logComplete(tag, name, "syncCompleteListOnComplete()", startTime, System.currentTimeMillis(), totalDataCount = list.size)

            if(!error) {
                emitter.onComplete()
            }

        } catch (e: Throwable) {

            // Reached only by thrown exceptions, since materialize turns chunk errors into values.
            TimingLogger.logError(tag, name, "syncCompleteListOnComplete()", startTime, System.currentTimeMillis())

            emitter.onError(e)
        }
    }
}
