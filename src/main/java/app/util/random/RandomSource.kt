/*
 * Defines integer randomness, plus a companion Default so that RandomSource.nextInt() works
 * without an instance.
 */
package app.util.random

import app.util.platform.PlatformDefaults
import java.io.Serializable

abstract class RandomSource {

    abstract fun nextInt(): Int

    abstract fun nextIntUntil(until: Int): Int

    companion object Default : RandomSource(), Serializable {

        /**
         * This source is obtained once, when the companion is initialized, and every later call
         * reuses it.
         */
        private val defaultSource: RandomSource = PlatformDefaults.instance.defaultRandom()

        override fun nextInt(): Int
                = defaultSource.nextInt()

        override fun nextIntUntil(until: Int): Int
                = defaultSource.nextIntUntil(until)
    }
}
