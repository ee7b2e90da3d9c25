package analytics

import jb.c_2
import jb.e_2
import kotlin.jvm.internal.Ref

class StartTimeRecorder(private val startTime: Ref.LongRef) : e_2 {
    /**
     * Records the start in the shared ref before calling it.a().
     */
    override fun a(it: c_2) {
        startTime.element = System.currentTimeMillis()
        it.a()
    }
}
