/*
 * Abstract integer source whose companion delegates nextInt to one ThreadLocalRandomSource,
 * created once with the companion.
 */
package app.random

import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    companion object DefaultImpl : RandomSource(), Serializable {
        private val Implementation: RandomSource = ThreadLocalRandomSource()

        override fun nextInt(): Int = Implementation.nextInt()
    }
}
