package app.random

import java.util.Random

/**
 * Takes its [Random] from a per-thread holder.
 */
internal class ThreadLocalRandomSource : RandomSourceBase() {
    private val randomHolder =
            ThreadLocalRandomHolder()

    /**
     * The value is fetched from the holder on every access rather than kept in a field.
     */
    override val random: Random
        get() = randomHolder.get()
}
