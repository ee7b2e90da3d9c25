package analytics

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import kotlin.jvm.internal.Ref

class SyncOffsetErrorHandler(
    private val callMethodName: String,
    private val callClassName: String,
    private val startTimeRef: Ref.LongRef
) : Function1<Throwable, CompletableSource> {
    /**
     * Logs the time elapsed since the shared start, then hands the same throwable to Completable.error.
     */
    override fun invoke(error: Throwable): CompletableSource {
        TimingLogger.logError(
            "syncRepeatOffsetOnComplete()",
            callMethodName,
            callClassName,
            startTimeRef.element,
            System.currentTimeMillis()
        )
        return Completable.error(error)
    }
}
