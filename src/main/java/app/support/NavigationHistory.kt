/*
 * Keeps a bounded back and forward history of block programs around a current entry. back and
 * forward push current onto the opposite array and pop the newest entry from their own. navigateTo
 * pushes current to the back history and empties the forward one.
 */
package app.support

import app.blocks.BlockProgram

class NavigationHistory(
    private val capacity: Int,
    private var current: BlockProgram? = null,
) {
    /**
     * Each array keeps entries packed at its high end, with the newest at capacity - 1. When an
     * array is full, adding an entry shifts the oldest out of index 0.
     */
    private val backStack = Array<BlockProgram?>(capacity) { null }
    private val forwardStack = Array<BlockProgram?>(capacity) { null }

    private fun clearItems(items: Array<BlockProgram?>) {
        items.fill(null)
    }

    private fun allNull(items: Array<BlockProgram?>) = items.all { it == null }

    // Takes the newest entry and shifts the remaining ones towards the end
    private fun removeLast(items: Array<BlockProgram?>): BlockProgram? {
        val result = items[capacity - 1]
        (capacity - 1 downTo 1).forEach { i ->
            items[i] = items[i - 1]
        }
        items[0] = null
        return result
    }

    private fun addLast(items: Array<BlockProgram?>, item: BlockProgram?) {
        (1..<capacity).forEach { i ->
            items[i - 1] = items[i]
        }
        items[capacity - 1] = item
    }

    fun hasForward() = !allNull(forwardStack)

    fun hasBack() = !allNull(backStack)

    fun clear() {
        clearItems(backStack)
        clearItems(forwardStack)
        current = null
    }

    fun forward(): BlockProgram? {
        current?.let {
            addLast(backStack, it)
        }
        val result = removeLast(forwardStack)
        current = result
        return result?.copy()
    }

    /**
     * With no back history, this still moves current to the forward history, leaves current null
     * and returns null.
     */
    fun back(): BlockProgram? {
        current?.let {
            addLast(forwardStack, it)
        }
        val result = removeLast(backStack)
        current = result
        return result?.copy()
    }

    fun navigateTo(item: BlockProgram?) {
        current?.let {
            addLast(backStack, it)
        }
        current = item?.copy()
        clearItems(forwardStack)
    }
}
