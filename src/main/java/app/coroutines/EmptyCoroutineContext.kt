/*
 * Context with no elements: get returns null, fold returns initial unchanged, minusKey returns
 * itself, and plus yields the added context.
 */
package app.coroutines

import java.io.Serializable

object EmptyCoroutineContext : CoroutineContext, Serializable
{

	override fun plus(context: CoroutineContext): CoroutineContext = context

	override fun <E : CoroutineContext.Element> get(
		key: CoroutineContext.Key<E>
	): E? = null

	override fun hashCode(): Int = 0

	override fun <R> fold(
		initial: R,
		operation: (R, CoroutineContext.Element) -> R
	): R = initial

	override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this

	override fun toString(): String = "EmptyCoroutineContext"

}
