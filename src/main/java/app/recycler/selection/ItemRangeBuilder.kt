/*
 * Splits positions of a BlockSequence into consecutive per-block ranges, covering either the whole
 * list or the span inside the block that encloses a position.
 */
package app.recycler.selection

import ui.blocks.BlockSequence

class ItemRangeBuilder(
    private val itemsHelper: BlockSequence
) {

    // Splits [start, end) into consecutive ranges, one for each block's contents.
    private fun buildRanges(start: Int, end: Int): List<IntRange> {
        val ranges = mutableListOf<IntRange>()
        var i = start
        while (i < end) {
            val contents = itemsHelper.getBlockContents(i)
            ranges.add(i until i + contents.size)
            i += contents.size
        }
        return ranges
    }

    fun getRangesAround(position: Int): List<IntRange> {
        // With no enclosing block, the whole list from position 0 is split.
        val block = itemsHelper.findEnclosingBlock(position) ?: return buildRanges(0, itemsHelper.getSize())
        val startIdx = itemsHelper.getItems().indexOf(block) + 1
        // The span ends at the next item with the block's id; if none is found, indexOfFirst gives
        // -1, endIdx falls below startIdx and the result is an empty list.
        val endIdx = startIdx + itemsHelper.getItems().drop(startIdx).indexOfFirst {
            it.hasSameId(block)
        }
        return buildRanges(startIdx, endIdx)
    }
}
