/*
 * Immutable set of elements indexed by key. Element is a context of exactly one item, and plus
 * merges two contexts into chains of CombinedContext.
 */
package app.coroutines

interface CoroutineContext
{
	operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E?

	fun <R> fold (initial: R, operation: (R, CoroutineContext.Element) -> R): R

	// Folds the added context into this one; each added element replaces any element with the same
	// key, and an interceptor is moved to the outermost node. Example: (A + I) + B gives
	// CombinedContext(CombinedContext(A, B), I).
	operator fun plus (context: CoroutineContext): CoroutineContext {
		return if (context === EmptyCoroutineContext) this else
			context.fold(
				this
			) {
				acc, element ->
			val removed = acc.minusKey(element.key)
			if (removed === EmptyCoroutineContext) element else {
				val interceptor = removed[ContinuationInterceptor.Key]
				if (interceptor == null) CombinedContext(
					removed,
					element
				) else {
					val left = removed.minusKey(
						ContinuationInterceptor.Key
					)
					
					// With nothing else left, the element and the interceptor form the whole pair.
					if (left === EmptyCoroutineContext) CombinedContext(
						element,
						interceptor
					) else
						CombinedContext(
							CombinedContext(
								left,
								element
							), interceptor
						)
				}
			}
		}
	}

	fun minusKey (key: CoroutineContext.Key<*>): CoroutineContext

	interface Element : CoroutineContext
	{
		val key: CoroutineContext.Key<*>

		@Suppress("UNCHECKED_CAST")
		override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E?
		{
			// Keys are matched by equality, and a match returns this element itself.
			return if (this.key == key) this as E else null
		}

		override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R
		{
			return operation(initial, this)
		}

		override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext
		{
			return if (this.key == key) EmptyCoroutineContext else this
		}
	}

	interface Key<E : CoroutineContext.Element>
}
