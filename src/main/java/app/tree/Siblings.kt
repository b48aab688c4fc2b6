/*
 * Helpers that walk a chain of Instructions linked through next.
 */
package app.tree

import app.blocks.Instruction

fun Instruction.indexOfSibling(sibling: Instruction): Int {
    var current: Instruction? = this
    var index = 0
    // Counts steps along next until a node equals sibling, so for a→b→c, a.indexOfSibling(c) is 2;
    // if the end is reached first, it throws.
    while (current != sibling) {
        current = current?.next
            ?: throw IllegalArgumentException("$sibling is not a sibling of $this")
        index++
    }
    return index
}

/**
 * Keeps the first size nodes and cuts the link after the last of them, so size 2 turns a→b→c into
 * a→b. A size of 0 or 1 cuts right after this node, and a chain shorter than size is left as it
 * is.
 */
fun Instruction.detachAfter(size: Int) {
    var last: Instruction? = this
    for (@Suppress("UNUSED_VARIABLE") i in 0 until size - 1) {
        last = last?.next ?: return
    }
    last?.next = null
}

fun Instruction.findLast(): Instruction {
    var last = this
    var next = last.next
    while (next != null) {
        last = next
        next = last.next
    }
    return last
}

/**
 * Moves distance steps along next; stepping past the end, or starting from null, gives null.
 */
fun Instruction?.advance(distance: Int): Instruction? {
    var step: Instruction? = this
    for (@Suppress("UNUSED_VARIABLE") i in 0 until distance) {
        step = step?.next
    }
    return step
}
