/*
 * Implements both RandomSource calls by forwarding them to the java.util.Random that a subclass
 * supplies.
 */
package app.util.random

import java.util.Random

abstract class AbstractRandomSource : RandomSource() {

    abstract val random: Random

    override fun nextInt(): Int {
        return random.nextInt()
    }

    override fun nextIntUntil(until: Int): Int {
        return random.nextInt(until)
    }
}
