/*
 * Answers structural questions about a flat list of blocks in which a PinnedBlock opens a scope
 * and the LeafBlock with the same id closes it, so nesting is found by matching ids rather than
 * stored. Each query rescans items and keeps no state between calls. findStartBlock and
 * findEndBlock look for the nearest unmatched start before a position and the nearest unmatched
 * end after it, findMatchingStart pairs them, and getStartBlockChain repeats that outward.
 * findEnclosingBlock and getScopeSize use the same id matching to count items in a scope.
 */
package ui.blocks

import app.block.ui.BlockBase
import app.block.ui.BlockBase.Creator
import app.block.ui.BranchBlock
import app.block.ui.IfBlock
import app.block.ui.LeafBlock
import app.block.ui.PinnedBlock
import app.block.ui.PlaceholderBlock
import app.block.ui.TwoBranchBlock
import java.util.UUID
import kotlin.math.max

class BlockSequence(private val items: List<BlockBase>) {

    /**
     * A position is rejected if it holds a top-level IfBlock, indexed as if the last
     * PlaceholderBlock were absent, or if it is one of the last two indices. Example: with five
     * items, an IfBlock at 1 and no placeholder, positions 1, 3 and 4 are rejected.
     */
    fun canInsertAt(position: Int): Boolean {
        val placeholderBlock = items.filterIsInstance<PlaceholderBlock>().lastOrNull()
        val placeholderPosition = if (placeholderBlock != null) {
            items.indexOf(placeholderBlock)
        } else {
            -1
        }

        val forbiddenPositions = mutableListOf<Int>()
        var insideIfIdMaybe: UUID? = null
        for ((i, block) in items.withIndex()) {
            // Only an IfBlock outside another tracked IfBlock is recorded; nested ones are ignored
            // until the LeafBlock carrying the outer id clears insideIfIdMaybe.
            if (block is IfBlock && insideIfIdMaybe == null) {
                // Items after the placeholder are shifted down by one, so the index matches the
                // list without it.
                if (placeholderPosition != -1 && i > placeholderPosition) {
                    forbiddenPositions.add(i - 1) // skip the placeholder counted before this item
                } else {
                    forbiddenPositions.add(i)
                }
                insideIfIdMaybe = block.id
            } else if (block is LeafBlock && block.id == insideIfIdMaybe) {
                insideIfIdMaybe = null
            }
        }

        // max(0, ...) clamps these for short lists, so with two or fewer items position 0 is
        // always rejected.
        forbiddenPositions.add(max(0, items.size - 1))
        forbiddenPositions.add(max(0, items.size - 2))

        return !forbiddenPositions.contains(position)
    }

    /**
     * Each start found becomes the next position to search from, and the reverse puts the
     * outermost first: a position inside B, which sits inside A, yields [A, B].
     */
    fun getStartBlockChain(position: Int): List<BlockBase> {
        val list = mutableListOf<BlockBase>()
        var pos = position

        while (true) {
            val startBlock = findMatchingStart(pos) ?: break
            list.add(startBlock)
            pos = items.indexOf(startBlock)
        }

        list.reverse()
        return list
    }

    /**
     * Returns the innermost open start only when the nearest unclosed end after position has the
     * same id; a mismatch or a missing side gives null, as do the first and last positions without
     * any scan.
     */
    fun findMatchingStart(position: Int): PinnedBlock? {
        if(position == 0 || position == items.size-1) return null

        val startBlock = findStartBlock(position)
        val endBlock = findEndBlock(position)
        if (startBlock != null && endBlock != null && startBlock.hasSameId(endBlock)) {
            return startBlock
        }
        return null
    }

    /**
     * For a PinnedBlock this collects the items after it through its matching LeafBlock; for any
     * other item it stops at the first LeafBlock of any id. If no such leaf follows, all remaining
     * items are returned.
     */
    fun getFollowingItems(position: Int): List<BlockBase> {
        val item = items[position]
        val following = items.drop(position + 1)

        val res = mutableListOf<BlockBase>()
        if (item is PinnedBlock) {
            for (leaf in following) {
                res.add(leaf)
                if (leaf is LeafBlock && leaf.hasSameId(item))
                    break
            }
        } else {
            for (leaf in following) {
                res.add(leaf)
                if (leaf is LeafBlock) break
            }
        }

        return res
    }

    /**
     * Unlike getFollowingItems, this includes the PinnedBlock itself; a Creator yields just itself
     * and any other item an empty list.
     */
    fun getBlockContents(position: Int): List<BlockBase> {
        val item = items[position]
        if (item is PinnedBlock) {
            val res = mutableListOf<BlockBase>()
            for (leaf in items.drop(position)) {
                res.add(leaf)
                if (leaf is LeafBlock && leaf.hasSameId(item)) break
            }
            return res
        }
        if (item is Creator)
            return listOf(item)
        return emptyList()
    }

    fun getItem(position: Int): BlockBase {
        return items[position]
    }

    fun getItems(): List<BlockBase> {
        return items
    }

    fun getSize(): Int {
        return items.size
    }

    fun getItemsInRange(range: IntRange): List<BlockBase> {
        return range.map { items[it] }
    }

    /**
     * Counts from the enclosing block's start, exclusive, or from index 0 at top level.
     */
    fun getScopeSize(position: Int): Int {
        val parentIf = findEnclosingBlock(position)
        if(parentIf == null) {
            return countItemsInRange(0 until position)
        }
        val startPosition = items.indexOf(parentIf)
        return countItemsInRange(startPosition + 1 until position)
    }

    // a start block together with everything up to its matching end block counts as one item
    private fun countItemsInRange(range: IntRange): Int {
        val items = getItemsInRange(range)
        var insideIf: BlockBase? = null
        var count = 0
        for (item in items) {
            if (insideIf != null) {
                if (item is LeafBlock && item.hasSameId(insideIf)) {
                    insideIf = null
                }
            } else {
                // Only a PinnedBlock opens a run. Example: [A, P(x), B, L(x), C] counted before C
                // gives 2.
                if (item is PinnedBlock) {
                    insideIf = item
                }
                count++
            }
        }
        return count
    }

    /**
     * Skips blocks sharing the current item's id, so its own start is not taken as enclosing it,
     * then returns the nearest start whose id is not among the earlier ends; null means top level.
     */
    fun findEnclosingBlock(position: Int): BranchBlock? {
        val starts = mutableListOf<BranchBlock>()
        val ends = mutableListOf<LeafBlock>()
        val currentItem = items[position]
        for (item in blockItemsInRange(0 until position)) {
            if (isInside(currentItem, item)) {
                continue
            }
            if (item is PinnedBlock || item is TwoBranchBlock) {
                starts.add(item)
            } else if (item is LeafBlock) {
                ends.add(item)
            }
        }

        var enclosingBlock: BranchBlock? = null
        for (block in starts.asReversed()) {
            var isClosed = false
            for (end in ends) {
                if (block.hasSameId(end)) {
                    isClosed = true
                    break
                }
            }
            if (!isClosed) {
                enclosingBlock = block
                break
            }
        }

        return enclosingBlock
    }

    /**
     * Returns the first end after position whose id matches no start after position, which is the
     * end of the block still open there.
     */
    private fun findEndBlock(position: Int): LeafBlock? {
        val result = partitionBlocks(items[position], position+1..items.lastIndex)
        for (end in result.endBlocks) {
            var isStartingBlock = false
            for (start in result.startBlocks) {
                if (end.hasSameId(start)) {
                    isStartingBlock = true
                    break
                }
            }
            if (!isStartingBlock) {
                return end
            }
        }
        return null
    }

    /**
     * Scans backward for the nearest start whose id matches no end before position.
     */
    private fun findStartBlock(position: Int): PinnedBlock? {
        val result = partitionBlocks(items[position], 0 until position)
        for (start in result.startBlocks.asReversed()) {
            var isEnclosedBlock = false
            for (end in result.endBlocks) {
                if (start.hasSameId(end)) {
                    isEnclosedBlock = true
                    break
                }
            }
            if (!isEnclosedBlock) {
                return start
            }
        }
        return null
    }

    /**
     * True only when block is itself a BranchBlock with the same id, which leaves out the queried
     * block's own parts.
     */
    private fun isInside(block: BlockBase, blockItem: BranchBlock): Boolean {
        return if (block is BranchBlock) {
            block.hasSameId(blockItem)
        } else {
            false
        }
    }

    private fun blockItemsInRange(range: IntRange): List<BranchBlock> {
        val items = getItemsInRange(range)
        val blockItems = mutableListOf<BranchBlock>()
        for (item in items) {
            if (item is BranchBlock) {
                blockItems.add(item)
            }
        }
        return blockItems
    }

    /**
     * Drops items with block's id and any item that is neither a PinnedBlock nor a LeafBlock.
     */
    private fun partitionBlocks(
        block: BlockBase,
        range: IntRange
    ): BlockItems {
        val startBlocks = mutableListOf<PinnedBlock>()
        val endBlocks = mutableListOf<LeafBlock>()
        for (item in blockItemsInRange(range)) {
            if (isInside(block, item)) {
                continue
            }
            if (item is PinnedBlock) {
                startBlocks.add(item)
            } else if (item is LeafBlock) {
                endBlocks.add(item)
            }
        }
        return BlockItems(startBlocks, endBlocks)
    }

    private data class BlockItems(
        val startBlocks: List<PinnedBlock>,
        val endBlocks: List<LeafBlock>
    )
}
