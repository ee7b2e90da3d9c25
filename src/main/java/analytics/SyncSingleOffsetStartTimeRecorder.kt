/*
 * On subscribe, stores the current time in milliseconds in the shared ref, then completes at once
 * so later steps can measure elapsed time.
 */
package analytics

import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import kotlin.jvm.internal.Ref

class SyncSingleOffsetStartTimeRecorder(private val startTime: Ref.LongRef) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        startTime.element = System.currentTimeMillis()
        emitter.onComplete()
    }
}
