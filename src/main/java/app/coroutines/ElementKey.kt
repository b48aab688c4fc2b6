/*
 * Key for a sub-type of another element, carrying a cast that checks whether an element belongs to
 * that sub-type.
 */
package app.coroutines

abstract class ElementKey<B : CoroutineContext.Element, E : B>(
	baseKey: CoroutineContext.Key<B>,
	private val safeCast: (CoroutineContext.Element) -> E?) : CoroutineContext.Key<E>
{
	/**
	 * A key built on another ElementKey inherits that key's root, so isSubKeyOf always compares
	 * against the root key.
	 */
	private val topmostKey: CoroutineContext.Key<*> =
		if (baseKey is ElementKey<*, *>) baseKey.topmostKey else baseKey
	
	fun isSubKeyOf(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key
	
	fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)
}
