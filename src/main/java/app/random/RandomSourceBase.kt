package app.random

import java.util.Random

/**
 * A [RandomSource] that takes its numbers from a [java.util.Random] given by the subclass.
 */
internal abstract class RandomSourceBase : RandomSource() {
    abstract val random: Random

    override fun nextInt(): Int = random.nextInt()
}
