package app.random

import java.util.Random

/**
 * One [Random] per thread, created on the thread's first get().
 */
internal class ThreadLocalRandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
