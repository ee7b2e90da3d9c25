package analytics

import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import kotlin.jvm.internal.Ref

class StartTimeRecorder(private val startTime: Ref.LongRef) : CompletableOnSubscribe {
    /**
     * Records the start in the shared ref before calling emitter.onComplete().
     */
    override fun subscribe(emitter: CompletableEmitter) {
        startTime.element = System.currentTimeMillis()
        emitter.onComplete()
    }
}
