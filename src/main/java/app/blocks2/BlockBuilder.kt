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
     * This returns ReadOnlyVariable, the type assignThen expects as its target.
     */
    fun localVar(name: String): ReadOnlyVariable { return ReadOnlyVariable(name) }

    fun projectBlock(projectId: String, projectName: String, next: Instruction? = null): ProjectReference {
        return ProjectReference(projectId, projectName, next)
    }

    fun sensor(type: String, name: String, portId: String, portName: String): InputNode {
        return InputNode(type, name, portId, portName)
    }

    /**
     * Every builder leaves next null unless given, so each node is built with no successor by
     * default.
     */
    fun grab(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.grab(next)
    }

    fun deviceDistanceRead(device: DeviceInput, outcome: ReadOnlyVariable, next: Instruction? = null): BlockInstruction {
        return BlockInstruction.deviceDistanceRead(device, outcome, next)
    }

    /**
     * Each default OutputNode is built per call. The touchRead, analogRead, digitalWrite,
     * dacWrite, analogWrite and digitalRead defaults differ only in their last field.
     */
    fun touchRead(output: OutputNode = OutputNode("GPIO", " ", "0", "TR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.touchRead(output, outcome, next)
    }

    fun analogRead(output: OutputNode = OutputNode("GPIO", " ", "0", "AR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.analogRead(output, outcome, next)
    }

    fun printText(input: TextValue = TextValue("text"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.bleWriteText(input, next)
    }

    fun bleWriteNumber(input: Expression = Constant(1), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.bleWriteNumber(input, next)
    }

    fun digitalWrite(output: OutputNode = OutputNode("GPIO", " ", "0", "DW"), value: Constant = Constant(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.digitalWrite(output, value, next)
    }

    fun dacWrite(output: OutputNode = OutputNode("GPIO", " ", "0", "DAW"), value: Constant = Constant(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.dacWrite(output, value, next)
    }

    fun analogWrite(output: OutputNode = OutputNode("GPIO", " ", "0", "AW"), outcome: Constant = Constant(1), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.analogWrite(output, outcome, next)
    }

    fun digitalRead(output: OutputNode = OutputNode("GPIO", " ", "0", "DR"), outcome: Variable = Variable("a"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.digitalRead(output, outcome, next)
    }

    fun lightOff(output: OutputNode = OutputNode("LED", "LED+1", "1", "W1"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.lightOff(output, next)
    }

    fun setServo(output: OutputNode = OutputNode("SERVO", "0", "SERVO 1", "A1"), angle: Angle = Angle(0), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.setServo(output, angle, next)
    }

    /**
     * The color parameter has no default but follows a defaulted output. To keep the default
     * output, pass it by name, as lightOn(color = c). A lone positional RgbColor would bind
     * to output and not compile.
     */
    fun lightOn(output: OutputNode = OutputNode("LED", "0", "LED 1", "W1"), color: RgbColor, next: Instruction? = null): BlockInstruction {
        return BlockInstruction.lightOn(output, color, next)
    }

    fun matrixOff(output: OutputNode = OutputNode("MATRIX", "1", "M1", "M1"), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.matrixOff(output, next)
    }

    fun release(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.release(next)
    }

    fun pickUp(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.pickUp(next)
    }

    /**
     * moveForward() with no arguments is also the default subtree for ifBlock,
     * whileBlock, ifElseBlock and loopBlock. Changing these defaults
     * changes all of them.
     */
    fun moveForward(parameters: Array<Expression> = arrayOf(Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.moveForward(arrayOf(*parameters), next)
    }

    fun wait(parameters: Array<Expression> = arrayOf(Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.delay(arrayOf(*parameters), next)
    }

    fun variableAction(parameters: Array<Expression> = arrayOf(ReadOnlyVariable("a"), Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.variableAction(arrayOf(*parameters), next)
    }

    fun engineForward(parameters: Array<Expression> = arrayOf(OutputNode("ENGINE", "1", "R1", "R1"), Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.engineForward(arrayOf(*parameters), next)
    }

    fun turnLeft(parameters: Array<Expression> = arrayOf(Constant(90), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.turnLeft(arrayOf(*parameters), next)
    }

    /**
     * This has the same default parameters as engineForward; only the BlockInstruction factory differs.
     */
    fun engineBackwards(parameters: Array<Expression> = arrayOf(OutputNode("ENGINE", "1", "R1", "R1"), Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.engineBackwards(arrayOf(*parameters), next)
    }

    /**
     * Both to and from may be null and are handed to Assignment unchecked. Any handling of null
     * lies in Assignment.
     */
    fun assignThen(to: ReadOnlyVariable?, from: Expression?, next: Instruction? = null): Assignment { return Assignment(to, from, next) }

    fun infinity(): Constant { return Constant.infinityConstant() }

    fun black(): Constant { return Constant.trueConstant() }

    fun white(): Constant { return Constant.falseConstant() }

    fun breakBlock(next: Instruction? = null): EmptyInstruction { return EmptyInstruction(next) }

    /**
     * Kotlin evaluates default arguments on every call. So each call without a condition or
     * subtree builds its own equal() and moveForward() nodes, and no two branches share a
     * default child.
     */
    fun ifBlock(condition: Condition = equal(), trueSubtree: Instruction? = moveForward(), next: Instruction? = null): Block { return Block.ifBlock(condition, trueSubtree, next) }

    fun whileBlock(condition: Condition = equal(), start: Instruction? = moveForward(), next: Instruction? = null): Block { return Block.whileBlock(condition, start, next) }

    fun ifElseBlock(condition: Condition = equal(), trueSubtree: Instruction? = moveForward(), falseSubtree: Instruction? = moveForward(), next: Instruction? = null): Block { return Block.ifElseBlock(condition, trueSubtree, falseSubtree, next) }

    fun and(left: Condition, right: Condition): Condition { return Condition.and(left, right) }

    /**
     * Null operands pass straight through to OperatorNode.plus, with no check here.
     */
    fun add(left: Expression?, right: Expression?): OperatorNode {
        return OperatorNode.plus(left, right)
    }

    fun displayVariable(parameters: Array<Expression> = arrayOf(Variable("a"), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.displayVariable(arrayOf(*parameters), next)
    }

    fun putDown(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.putDown(next)
    }

    fun or(left: Condition, right: Condition): Condition { return Condition.or(left, right) }

    /**
     * Comparisons accept null operands, while and and or require non-null
     * conditions.
     */
    fun less(left: Expression?, right: Expression?): Condition { return Condition.less(left, right) }

    fun greater(left: Expression?, right: Expression?): Condition { return Condition.greater(left, right) }

    /**
     * These defaults also supply the condition for ifBlock, whileBlock and
     * ifElseBlock when none is given. Changing them alters those nodes too.
     */
    fun equal(left: Expression? = Constant(1), right: Expression? = Constant(1)): Condition { return Condition.equal(left, right) }

    fun loopBlock(counter: Expression = Constant(5), start: Instruction? = moveForward(), next: Instruction? = null): Block { return Block.loopBlock(counter, start, next) }

    // Single-zero pattern used as the default image and melody data.
    private fun zeroArray(): LongArrayConstant { return LongArrayConstant(arrayOf(0L)) }

    /**
     * The pair takes two separate zeroArray() results, so its halves never refer to one shared
     * array.
     */
    fun playMelody(parameters: Array<Expression> = arrayOf(MelodyNode(0, "melody", zeroArray() to zeroArray()), Constant(1)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.playMelody(arrayOf(*parameters), next)
    }

    fun bleWriteNewline(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.bleWriteNewline(next)
    }

    fun stop(next: Instruction? = null): BlockInstruction {
        return BlockInstruction.stop(next)
    }

    fun playNote(parameters: Array<Expression> = arrayOf(NoteNode(0, "c", -16777216, 0), Constant(1000)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.playNote(arrayOf(*parameters), next)
    }

    /**
     * This has the same default parameters as turnLeft; only the BlockInstruction factory
     * differs.
     */
    fun turnRight(parameters: Array<Expression> = arrayOf(Constant(90), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.turnRight(arrayOf(*parameters), next)
    }

    /**
     * The default image has an empty name and one fresh zeroArray().
     */
    fun displayImage(parameters: Array<Expression> = arrayOf(ImageNode("", zeroArray()), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.displayImage(arrayOf(*parameters), next)
    }

    /**
     * The default text is empty and is paired with the same MATRIX output as displayImage and
     * displayVariable.
     */
    fun displayText(parameters: Array<Expression> = arrayOf(TextValue(""), OutputNode("MATRIX", "1", "M1", "M1")), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.displayText(arrayOf(*parameters), next)
    }

    fun moveBackwards(parameters: Array<Expression> = arrayOf(Constant(1), Constant(100)), next: Instruction? = null): BlockInstruction {
        return BlockInstruction.moveBackwards(arrayOf(*parameters), next)
    }

    /**
     * The Long is wrapped as given, with no masking or range check here.
     */
    fun color(rgb: Long): RgbColor { return RgbColor(rgb) }

    fun conditionBlock(condition: IrqCondition, trueSubtree: Instruction? = moveForward(), next: Instruction? = null): ConditionBlock { return ConditionBlock.create(condition, trueSubtree, next) }

    // The other names the callers use: the shelf palette, the command factory and the example
    // projects, where a name ending in Then takes the block that follows.
    fun bleWriteText(input: TextValue, next: Instruction? = null) = printText(input, next)
    fun printVariable(input: Expression, next: Instruction? = null) = bleWriteNumber(input, next)
    fun newLine() = bleWriteNewline()
    fun branchGroup(parameters: Array<Expression>, next: Instruction?) = variableAction(parameters, next)
    fun setVariable(parameters: Array<Expression>, next: Instruction?) = variableAction(parameters, next)
    fun waitBlock(parameters: Array<Expression>) = wait(parameters)
    fun delay(parameters: Array<Expression>) = wait(parameters)
    fun delayThen(parameters: Array<Expression>, next: Instruction?) = wait(parameters, next)
    fun forward(parameters: Array<Expression>) = moveForward(parameters)
    fun forwardThen(parameters: Array<Expression>, next: Instruction?) = moveForward(parameters, next)
    fun backward(parameters: Array<Expression>) = moveBackwards(parameters)
    fun backwardThen(parameters: Array<Expression>, next: Instruction?) = moveBackwards(parameters, next)
    fun turnLeftThen(parameters: Array<Expression>, next: Instruction?) = turnLeft(parameters, next)
    fun turnRightThen(parameters: Array<Expression>, next: Instruction?) = turnRight(parameters, next)
    fun stopThen(next: Instruction?) = stop(next)
    fun setLed(output: OutputNode, color: RgbColor) = lightOn(output, color)
    fun setLedThen(output: OutputNode, color: RgbColor, next: Instruction?) = lightOn(output, color, next)
    fun ledOff(output: OutputNode) = lightOff(output)
    fun ledOffThen(output: OutputNode, next: Instruction?) = lightOff(output, next)
    fun toggle() = lightOff()
    fun toggleThen(next: Instruction?) = lightOff(next = next)
    fun assign(to: ReadOnlyVariable?, from: Expression?) = assignThen(to, from)
    fun loop(counter: Expression, start: Instruction?) = loopBlock(counter, start)
    fun repeat(counter: Expression, start: Instruction?, next: Instruction?) = loopBlock(counter, start, next)
    fun ifThen(condition: Condition, trueSubtree: Instruction?) = ifBlock(condition, trueSubtree)
    fun branch(condition: Condition, trueSubtree: Instruction?, falseSubtree: Instruction?) = ifElseBlock(condition, trueSubtree, falseSubtree)
    fun ifElse(condition: Condition, trueSubtree: Instruction?, falseSubtree: Instruction?) = ifElseBlock(condition, trueSubtree, falseSubtree)
    fun ifElseChain(condition: Condition, trueSubtree: Instruction?, falseSubtree: Instruction?) = ifElseBlock(condition, trueSubtree, falseSubtree)

    // Groupings that only mark a run of blocks in the examples; each returns the run as given.
    fun group(start: Instruction?) = start
    fun sequence(start: Instruction?) = start
    fun chain(start: Instruction?) = start
}
