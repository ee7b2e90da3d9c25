package analytics

import jb.b_2
import jb.f_2
import kotlin.jvm.internal.Ref

class SyncOffsetErrorHandler(
    private val callMethodName: String,
    private val callClassName: String,
    private val startTimeRef: Ref.LongRef
) : Function1<Throwable, f_2> {
    /**
     * Logs the time elapsed since the shared start, then hands the same throwable to b_2.p.
     */
    override fun invoke(it: Throwable): f_2 {
        TimingLogger.logError(
            "syncRepeatOffsetOnComplete()",
            callMethodName,
            callClassName,
            startTimeRef.element,
            System.currentTimeMillis()
        )
        return b_2.p(it)
    }
}
