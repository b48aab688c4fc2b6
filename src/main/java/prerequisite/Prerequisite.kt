/*
 * Base for a check that pairs isSatisfied with a failure callback; by default the callback does
 * nothing.
 */
package prerequisite

abstract class Prerequisite(private val notFulfilledHandler: () -> Unit = {}) {

    fun handleNotFulfilled() {
        notFulfilledHandler()
    }

    abstract fun isSatisfied() : Boolean
}
