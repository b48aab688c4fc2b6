/*
 * Immutable chain holding a context of several elements: each node pairs its newest element with
 * left, which is another node or a single element. get searches from the newest element leftwards,
 * fold visits the oldest first, and minusKey rebuilds only the nodes above the removed element.
 */
package app.coroutines

import java.io.Serializable

internal class CombinedContext(
	private val left: CoroutineContext,
	private val element: CoroutineContext.Element) : CoroutineContext,
	Serializable
{

	private fun containsElement(element: CoroutineContext.Element): Boolean
	{
		return this[element.key] == element
	}

	// Checks each element of the given chain against this one; the innermost left is cast to
	// Element, so the chain must end in a single element.
	private fun containsAll(context: CombinedContext): Boolean
	{
		var cur = context
		while (true)
		{
			if (!containsElement(cur.element)) return false
			val next = cur.left
			if (next is CombinedContext)
			{
				cur = next
			}
			else
			{
				return containsElement(
					next as CoroutineContext.Element
				)
			}
		}
	}

	private fun size(): Int
	{
		var cur = this
		// Counts this node's element and its left, then adds one per nested node:
		// CombinedContext(CombinedContext(a, b), c) gives 3.
		var size = 2
		while (true)
		{
			cur =
					cur.left as? CombinedContext ?: return size
			size++
		}
	}

	override fun <E : CoroutineContext.Element> get(
		key: CoroutineContext.Key<E>
	): E?
	{
		var cur = this
		while (true)
		{
			cur.element[key]?.let { return it }
			val next = cur.left
			if (next is CombinedContext)
			{
				cur = next
			}
			else
			{
				return next[key]
			}
		}
	}

	override fun <R> fold(
		initial: R,
		operation: (R, CoroutineContext.Element) -> R
	): R
	{
		return operation(
			left.fold(
				initial,
				operation
			), element
		)
	}

	override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext
	{
		element[key]?.let {  return left }
		val newLeft = left.minusKey(key)
		return when
		{
			newLeft === left -> this
			newLeft === EmptyCoroutineContext -> element
			else -> CombinedContext(
				newLeft,
				element
			)
		}
	}

	override fun equals(other: Any?): Boolean
	{
		// Requires equal sizes and every element of this found in other, so the order of elements
		// does not matter.
		return this === other || other is CombinedContext && other.size() == size() && other.containsAll(
			this
		)
	}

	override fun hashCode(): Int
	{
		return left.hashCode() + element.hashCode()
	}

	override fun toString(): String
	{
		return "[" +
				fold(
					""
				) { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"
	}
}
