/*
 * Reorders a mutable list in place; moveItem shifts one element to a target index by adjacent
 * swaps, keeping the other elements in order.
 */
package ui.blocks

import java.util.Collections

fun <T> MutableList<T>.swapItems(i: Int, j: Int) {
    Collections.swap(this, i, j)
}

fun <T> MutableList<T>.moveItem(fromPosition : Int, toPosition : Int){
    if (fromPosition < toPosition) {
        for (i in fromPosition until toPosition) {
            swapItems(i, i + 1)
        }
    } else {
        for (i in fromPosition downTo toPosition + 1) {
            swapItems(i, i - 1)
        }
    }
}
