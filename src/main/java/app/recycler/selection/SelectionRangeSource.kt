/*
 * Exposes the currently selected item range.
 */
package app.recycler.selection

interface SelectionRangeSource {

    val selectedRange: IntRange
}
