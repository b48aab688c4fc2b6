/*
 * A function from P to R that also answers a Boolean test for a key.
 */
package app.util.sync

interface BooleanPredicate<P, R> : (P) -> R {

    fun test(key: P): Boolean
}
