package app.listing

import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.Condition
import app.blocks.ConditionBlock
import app.blocks.Constant
import app.blocks.InputNode
import app.blocks.IrqCondition
import app.blocks.OperatorNode
import app.blocks.Variable
import org.junit.Assert.assertEquals
import org.junit.Test

class ProgramWriterTest {

    @Test
    fun listsLoopsConditionsVariablesAndTheIrqPart() {
        val a = { Variable("a") }
        val body = Block.ifElseBlock(
            Condition.less(a(), Constant(2)),
            BlockInstruction.moveForward(arrayOf(Constant(1000), Constant(100)), null),
            BlockInstruction.stop(null),
            BlockInstruction.variableAction(arrayOf(a(), OperatorNode.plus(a(), Constant(1))), null))
        val program = BlockProgram(BlockInstruction.variableAction(arrayOf(a(), Constant(0)),
            Block.loopBlock(Constant(3), body, null)))
        val irq = BlockProgram(ConditionBlock.create(
            IrqCondition.contrast(InputNode("CONTRAST", "l1", "1", "L1"), Constant.trueConstant()),
            BlockInstruction.stop(null), null))
        // 1: entry past the variable; 2: a; loop 5 (counter 6, body 7, then the end); if 7 (a < 2);
        // its branches 10 and 13 both go on to 14, which returns to the loop. The IRQ part follows:
        // contrast sensor 1 seen (mode 2), label 1, then its stop.
        assertEquals(
            "1 J 3\n2 C 0\n3 A 230 5 2 4\n4 C 0\n5 L 6 7 0\n6 C 3\n7 I 8 10 13\n8 K 2 2 9\n9 C 2\n" +
                "10 A 1 14 11 12\n11 C 1000\n12 C 100\n13 A 6 14\n14 A 230 5 2 15\n15 O 1 2 16\n16 C 1\n" +
                "17 V 0 1 2 1 1 18\n18 A 6 0\n",
            ProgramWriter.create(program, irq, emptyMap()))
    }
}
