package ui.blocks

import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.Constant
import app.blocks.Instruction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * Where the program list puts blocks: a list position (with the drag's placeholder in it) is
 * turned into the enclosing block, its branch and the place in that branch, as the adapters do.
 */
class BlockPositionsTest {

    private fun action(name: String, next: Instruction? = null) = BlockInstruction(name, arrayOf(), next)

    private fun names(first: Instruction?) = generateSequence(first) { it.next }.map { (it as? BlockInstruction)?.name ?: "loop" }.toList()

    /** The list with the placeholder at [position], and the block, branch and place it stands for. */
    private fun target(program: BlockProgram, position: Int): Triple<Block, Int, Int> {
        val items = InstructionBuilder.buildInstructions(program.subtrees[0])
        items.add(position, InstructionBuilder.createPlaceholderBlock())
        val sequence = BlockSequence(items)
        val enclosing = sequence.findEnclosingBlock(position)
        return Triple(enclosing?.block ?: program, enclosing?.subtreeIndex ?: 0, sequence.getScopeSize(position))
    }

    @Test
    fun insertsMovesAndDeletesAtTheListPositions() {
        val turn = action("turn_left")
        val stop = action("stop")
        val loop = Block.loopBlock(Constant(2), turn, stop)
        val program = BlockProgram(action("move_forward", loop))
        // The list: move_forward 0, loop 1, turn_left 2, loop end 3, stop 4.

        // A new block dropped at 3 goes into the loop, after turn_left.
        val (block, branch, place) = target(program, 3)
        assertSame(loop, block)
        program.moveInstruction(action("wait"), block, branch, place)
        assertEquals(listOf("turn_left", "wait"), names(loop.subtrees[0]))

        // stop, taken from the end and dropped at 2, goes first in the loop; a whole loop counts
        // as one place at the top level.
        val (into, intoBranch, at) = target(program, 2)
        program.moveInstructionCounted(stop, into, intoBranch, at, 1)
        assertEquals(listOf("move_forward", "loop"), names(program.subtrees[0]))
        assertEquals(listOf("stop", "turn_left", "wait"), names(loop.subtrees[0]))
        assertEquals(Triple<Block, Int, Int>(program, 0, 2), target(program, 6))

        // Two blocks dropped on the bin leave the loop.
        program.setCount(turn, 2)
        assertEquals(listOf("stop"), names(loop.subtrees[0]))
    }
}
