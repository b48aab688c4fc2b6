/*
 * Context element stored under its companion Key that can wrap continuations. get and minusKey
 * also accept an ElementKey whose base chain leads to this element's key, but only when its
 * tryCast accepts this element.
 */
package app.coroutines

interface ContinuationInterceptor : CoroutineContext.Element
{
	companion object Key : CoroutineContext.Key<ContinuationInterceptor>

	fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

	fun releaseInterceptedContinuation(continuation: Continuation<*>)

	@Suppress("UNCHECKED_CAST")
	override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
		when
		{
			key is ElementKey<*, *> -> if (key.isSubKeyOf(this.key)) key.tryCast(this) as? E else null
			// A lookup by the companion Key itself returns this interceptor.
			ContinuationInterceptor === key -> this as E
			else -> null
		}
	
	override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
		when
		{
			key is ElementKey<*, *> ->
				if (key.isSubKeyOf(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
			ContinuationInterceptor === key -> EmptyCoroutineContext
			else -> this
		}
}
