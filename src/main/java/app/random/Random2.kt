package app.random

import java.io.Serializable

abstract class Random2 {
    abstract fun nextInt(): Int

    companion object DefaultImpl : Random2(), Serializable {
        private val Implementation: Random2 = ThreadLocalRandomSource()

        /**
         * Every call on the companion goes to the single implementation fixed when the class is
         * initialized.
         */
        override fun nextInt(): Int = Implementation.nextInt()
    }
}
