package app.random

import java.util.Random

/**
 * A [Random2] that takes its numbers from a [java.util.Random] given by the subclass.
 */
internal abstract class RandomSourceBase : Random2() {
    abstract val random: Random

    override fun nextInt(): Int = random.nextInt()
}
