/*
 * Backs AbstractRandomSource with a Random looked up from a ThreadLocal on each access, created on
 * a thread's first use.
 */
package app.util.random

import java.util.Random

class PlatformRandomSource : AbstractRandomSource() {

    // One Random instance per thread.
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override val random: Random
        get() = implStorage.get()
}
