package app.blocks2

import app.blocks.Angle
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.Condition
import app.blocks.ConditionBlock
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.EmptyInstruction
import app.blocks.Expression
import app.blocks.ImageNode
import app.blocks.InputNode
import app.blocks.Instruction
import app.blocks.IrqCondition
import app.blocks.LongArrayConstant
import app.blocks.MelodyNode
import app.blocks.NoteNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ProjectReference
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.Variable

// Builder helpers for block program nodes, with default arguments for the common cases.
internal object BlockBuilder {
    /**
     * This returns ReadOnlyVariable, the type storeOutcome expects as its target.
     */
    fun variable(name: String): ReadOnlyVariable { return ReadOnlyVariable(name) }

    fun createProject(projectId: String, projectName: String, next: Instruction? = null): ProjectReference {
        return ProjectReference(projectId, projectName, next)
    }

    fun createPort(type: String, name: String, portId: String, portName: String): InputNode {
        return InputNode(type, name, portId, portName)
    }

    /**
     * Every builder leaves next null unless given, so each node is built with no successor by
     * default.
     */
    fun startBlock(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.startBlock(next)
    }

    fun deviceOutcome(device: DeviceInput, outcome: ReadOnlyVariable, next: Instruction? = null): BlockInstruction {
        return BlockInstruction.deviceOutcome(device, outcome, next)
    }

    /**
     * Each default OutputNode is built per call. The readOutcome, analogRead, setOutputValue,
     * setAnalogOutput, pwmWrite and setOutputState defaults differ only in their last field.
     */
    fun readOutcome(output: OutputNode = OutputNode("GPIO", " ", "0", "TR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.readOutcome(output, outcome, next)
    }

    fun analogRead(output: OutputNode = OutputNode("GPIO", " ", "0", "AR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.analogRead(output, outcome, next)
    }

    fun printText(input: TextValue = TextValue("text"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.printText(input, next)
    }

    fun readValue(input: Expression = Constant(1), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.readValue(input, next)
    }

    fun setOutputValue(output: OutputNode = OutputNode("GPIO", " ", "0", "DW"), value: Constant = Constant(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setOutputValue(output, value, next)
    }

    fun setAnalogOutput(output: OutputNode = OutputNode("GPIO", " ", "0", "DAW"), value: Constant = Constant(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setAnalogOutput(output, value, next)
    }

    fun pwmWrite(output: OutputNode = OutputNode("GPIO", " ", "0", "AW"), outcome: Constant = Constant(1), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.pwmWrite(output, outcome, next)
    }

    fun setOutputState(output: OutputNode = OutputNode("GPIO", " ", "0", "DR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setOutputState(output, outcome, next)
    }

    fun toggleOutput(output: OutputNode = OutputNode("LED", "0", "LED 1", "W1"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.toggleOutput(output, next)
    }

    fun setServoAngle(output: OutputNode = OutputNode("SERVO", "0", "SERVO 1", "A1"), angle: Angle = Angle(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setServoAngle(output, angle, next)
    }

    /**
     * The color parameter has no default but follows a defaulted output. To keep the default
     * output, pass it by name, as setOutputColor(color = c). A lone positional RgbColor would bind
     * to output and not compile.
     */
    fun setOutputColor(output: OutputNode = OutputNode("LED", "0", "LED 1", "W1"), color: RgbColor, next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setOutputColor(output, color, next)
    }

    fun clearOutput(output: OutputNode = OutputNode("MATRIX", "1", "M1", "M1"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.clearOutput(output, next)
    }

    fun resetBlock(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.resetBlock(next)
    }

    fun stopAll(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.stopAll(next)
    }

    /**
     * multiGroup() with no arguments is also the default subtree for conditionalBranch,
     * conditionalLoop, ifElseBranch, countedLoop and conditionBlock. Changing these defaults
     * changes all of them.
     */
    fun multiGroup(parameters: Array<Expression> = arrayOf(Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.multiGroup(parameters, next)
    }

    fun loopGroup(parameters: Array<Expression> = arrayOf(Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.loopGroup(parameters, next)
    }

    fun variableGroup(parameters: Array<Expression> = arrayOf(ReadOnlyVariable("a"), Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.variableGroup(parameters, next)
    }

    fun group(parameters: Array<Expression> = arrayOf(OutputNode("ENGINE", "1", "R1", "R1"), Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.group(parameters, next)
    }

    fun parallelGroup(parameters: Array<Expression> = arrayOf(Constant(90), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.parallelGroup(parameters, next)
    }

    /**
     * This has the same default parameters as group; only the BlockInstruction factory differs.
     */
    fun sequence(parameters: Array<Expression> = arrayOf(OutputNode("ENGINE", "1", "R1", "R1"), Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.sequence(parameters, next)
    }

    /**
     * Both to and from may be null and are handed to Assignment unchecked. Any handling of null
     * lies in Assignment.
     */
    fun storeOutcome(to: ReadOnlyVariable?, from: Expression?, next: Instruction? = null): Assignment { return Assignment(to, from, next) }

    fun offValue(): Constant { return Constant.off() }

    fun highValue(): Constant { return Constant.high() }

    fun lowValue(): Constant { return Constant.low() }

    fun terminal(next: Instruction? = null): EmptyInstruction { return EmptyInstruction(next) }

    /**
     * Kotlin evaluates default arguments on every call. So each call without a condition or
     * subtree builds its own notEqual() and multiGroup() nodes, and no two branches share a
     * default child.
     */
    fun conditionalBranch(condition: Condition = notEqual(), trueSubtree: Instruction? = multiGroup(), next: Instruction? = null): Block { return Block.conditionalBranch(condition, trueSubtree, next) }

    fun conditionalLoop(condition: Condition = notEqual(), start: Instruction? = multiGroup(), next: Instruction? = null): Block { return Block.conditionalLoop(condition, start, next) }

    fun ifElseBranch(condition: Condition = notEqual(), trueSubtree: Instruction? = multiGroup(), falseSubtree: Instruction? = multiGroup(), next: Instruction? = null): Block { return Block.ifElseBranch(condition, trueSubtree, falseSubtree, next) }

    fun andCondition(left: Condition, right: Condition): Condition { return Condition.and(left, right) }

    /**
     * Null operands pass straight through to OperatorNode.addition, with no check here.
     */
    fun addition(left: Expression?, right: Expression?): OperatorNode {
        return OperatorNode.addition(left, right)
    }

    fun melodyGroup(parameters: Array<Expression> = arrayOf(Variable("a"), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.melodyGroup(parameters, next)
    }

    fun startTimer(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.startTimer(next)
    }

    fun orCondition(left: Condition, right: Condition): Condition { return Condition.or(left, right) }

    /**
     * Comparisons accept null operands, while andCondition and orCondition require non-null
     * conditions.
     */
    fun lessThan(left: Expression?, right: Expression?): Condition { return Condition.lessThan(left, right) }

    fun greaterThan(left: Expression?, right: Expression?): Condition { return Condition.greaterThan(left, right) }

    /**
     * These defaults also supply the condition for conditionalBranch, conditionalLoop and
     * ifElseBranch when none is given. Changing them alters those nodes too.
     */
    fun notEqual(left: Expression? = Constant(1), right: Expression? = Constant(1)): Condition { return Condition.notEqual(left, right) }

    fun countedLoop(counter: Expression? = Constant(5), start: Instruction? = multiGroup(), next: Instruction? = null): Block { return Block.countedLoop(counter, start, next) }

    // Single-zero pattern used as the default image and melody data.
    private fun zeroArray(): LongArrayConstant { return LongArrayConstant(arrayOf(0L)) }

    /**
     * The pair takes two separate zeroArray() results, so its halves never refer to one shared
     * array.
     */
    fun melodyPlay(parameters: Array<Expression> = arrayOf(MelodyNode(0, "melody", zeroArray() to zeroArray()), Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.melodyPlay(parameters, next)
    }

    fun pauseBlock(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.pauseBlock(next)
    }

    fun stop(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.stop(next)
    }

    fun sequenceBlock(parameters: Array<Expression> = arrayOf(NoteNode(0, "c", -16777216, 0), Constant(1000)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.sequenceBlock(parameters, next)
    }

    /**
     * This has the same default parameters as parallelGroup; only the BlockInstruction factory
     * differs.
     */
    fun repeatGroup(parameters: Array<Expression> = arrayOf(Constant(90), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.repeatGroup(parameters, next)
    }

    /**
     * The default image has an empty name and one fresh zeroArray().
     */
    fun displayGroup(parameters: Array<Expression> = arrayOf(ImageNode("", zeroArray()), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.displayGroup(parameters, next)
    }

    /**
     * The default text is empty and is paired with the same MATRIX output as displayGroup and
     * melodyGroup.
     */
    fun textDisplay(parameters: Array<Expression> = arrayOf(TextValue(""), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.textDisplay(parameters, next)
    }

    fun colorGroup(parameters: Array<Expression> = arrayOf(Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.colorGroup(parameters, next)
    }

    /**
     * The Long is wrapped as given, with no masking or range check here.
     */
    fun colorFromRgb(rgb: Long): RgbColor { return RgbColor(rgb) }

    /**
     * The default IrqCondition is rebuilt from fresh Constant(1) operands on each call.
     */
    fun conditionBlock(condition: IrqCondition = IrqCondition.create(Constant(1), Constant(1)), trueSubtree: Instruction? = multiGroup(), next: Instruction? = null): ConditionBlock { return ConditionBlock.create(condition, trueSubtree, next) }
}
