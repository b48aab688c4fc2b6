/*
 * Draws or clears a highlight over a span of positions.
 */
package app.recycler.selection

interface RectCalculator {

    fun highlight(startPosition: Int, endPosition: Int)

    fun clear()
}
