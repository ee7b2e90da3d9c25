package analytics

import jb.c_2
import jb.e_2
import kotlin.jvm.internal.Ref

class RetryStartTimeRecorder(private val startTime: Ref.LongRef) : e_2 {
    /**
     * Overwrites the shared start, so elapsed time counts from the latest call.
     */
    override fun a(it: c_2) {
        startTime.element = System.currentTimeMillis()
        it.a()
    }
}
