/*
 * Turns each tree node of a block program into one ListingLine, which holds opcode text such as C,
 * A, I, L, K, U, O, CP or J plus a list of NodeIndex references. encodeNode picks a private
 * encoder by the node's type. Constants carry their value in the text and have no references.
 * Instructions and expressions reference their operands, and many also reference the node that
 * runs next through encodeReference. Missing operands raise an incomplete-program error,
 * unsupported kinds or names raise not-implemented, and all positions come from the shared
 * Indexer's indexOfNode, resolveNext and findMatching.
 */
package app.exporter

import app.blocks.Angle
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.Block.BlockType
import app.blocks.BlockInstruction
import app.blocks.ButtonPort
import app.blocks.Condition
import app.blocks.Condition.ConditionType
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.EmptyInstruction
import app.blocks.InputNode
import app.blocks.Instruction
import app.blocks.LongArrayConstant
import app.blocks.NoteNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.TreeNode
import app.blocks.Variable
import app.compiler.errors.CompilerException
import app.listing.Indexer
import app.listing.ListingLine
import app.listing.NodeIndex
import java.util.Locale

/**
 * The first matching branch wins, so a node that is an instance of several listed types gets the
 * earliest encoder; any other type throws not-implemented with its class name.
 */
fun TreeNode.encodeNode(indexer: Indexer): ListingLine = when (this) {
    is Constant -> encodeBooleanConstant(indexer)
    is BlockInstruction -> encodeAction(indexer)
    is Condition -> encodeComparison(indexer)
    is Block -> encodeControl(indexer)
    is OperatorNode -> encodeArithmetic(indexer)
    is Assignment -> encodeBinding(indexer)
    is Variable -> encodeZero(indexer)
    is InputNode -> encodeSensorConstant(indexer)
    is OutputNode -> encodeVariable(indexer)
    is EmptyInstruction -> encodeJump(indexer)
    is RgbColor -> encodeColor(indexer)
    is LongArrayConstant -> encodeListConstant(indexer)
    is TextValue -> encodeTextConstant(indexer)
    is NoteNode -> encodeLiteral(indexer)
    is ButtonPort -> encodeFloatConstant(indexer)
    is Angle -> encodeAngle(indexer)
    is DeviceInput -> encodeIntConstant(indexer)
    else -> throw CompilerException.createNotImplemented(this.javaClass.name)
}

/**
 * Both ends are required; every form of the line lists the next instruction first, then the two
 * node indices.
 */
private fun Assignment.encodeBinding(indexer: Indexer): ListingLine {
    val source = from ?: throw CompilerException.createIncompleteProgram()
    val target = to ?: throw CompilerException.createIncompleteProgram()
    return if (source is InputNode) {
        // Only DISTANCE and CONTRAST sensor types are accepted, each with its own action code, and
        // sensor and button sources list source before target.
        val code = when (source.type) {
            "DISTANCE" -> 101
            "CONTRAST" -> 102
            else -> throw CompilerException.createNotImplemented("INVALID SENSOR ${source.name}")
        }
        ListingLine("A $code", listOf(
            encodeReference(indexer),
            indexer.indexOfNode(source),
            indexer.indexOfNode(target)))
    } else if (source is ButtonPort) {
        // A ButtonPort source uses the same action code as a CONTRAST sensor.
        ListingLine("A 102", listOf(
            encodeReference(indexer),
            indexer.indexOfNode(source),
            indexer.indexOfNode(target)))
    } else {
        // Plain copy: target comes before source
        ListingLine("CP", listOf(
            encodeReference(indexer),
            indexer.indexOfNode(target),
            indexer.indexOfNode(source)))
    }
}

// A break jumps past the nearest enclosing LOOP or WHILE block
private fun EmptyInstruction.encodeJump(indexer: Indexer): ListingLine {
    // The lookup's failure is rethrown as the dedicated break-outside-loop error rather than
    // passed on unchanged.
    val loop = try {
        indexer.findMatching(this) { it is Block && (it.type == BlockType.LOOP || it.type == BlockType.WHILE) }
    } catch (e: CompilerException) {
        throw CompilerException.createBreakOutsideLoop()
    }
    // The jump target is the node that follows the loop, not the loop itself.
    val loopNode = indexer.resolveNext(loop)
    return ListingLine("J", listOf(indexer.indexOfNode(loopNode)))
}

private fun OutputNode.encodeVariable(indexer: Indexer): ListingLine {
    // A name of exactly one space is rejected as an incomplete program; otherwise only the port id
    // is written.
    if (this.name == " ") {
        throw CompilerException.createIncompleteProgram()
    }
    return ListingLine("C ${portId}", listOf())
}

/**
 * Every Variable is written as the constant 0 whatever it holds, which is why isNotZeroConstant
 * returns false for it.
 */
private fun Variable.encodeZero(indexer: Indexer): ListingLine =
    ListingLine("C 0", listOf())

private fun InputNode.encodeSensorConstant(indexer: Indexer): ListingLine =
    ListingLine("C ${portId}", listOf())

private fun Block.encodeControl(indexer: Indexer): ListingLine = when (this.type) {
    BlockType.LOOP -> this.encodeLoop(indexer)
    BlockType.IF, BlockType.IFELSE -> this.encodeIf(indexer)
    BlockType.WHILE -> this.encodeIf(indexer)
    BlockType.PROGRAM, BlockType.IRQ -> throw CompilerException.createCompileFailed()
}

private fun Block.encodeIf(indexer: Indexer): ListingLine {
    val condition = expression ?: throw CompilerException.createIncompleteProgram()
    val thenTree = getSubtrees()[0] ?: throw CompilerException.createIncompleteProgram()
    var fallthrough = this.encodeReference(indexer)

    if (this.type == BlockType.IFELSE) {
        val elseTree = getSubtrees()[1] ?: throw CompilerException.createIncompleteProgram()
        fallthrough = indexer.indexOfNode(elseTree)
    }
    return ListingLine("I", listOf(condition, thenTree).map { indexer.indexOfNode(it) } + fallthrough)
}

private fun Block.encodeLoop(indexer: Indexer): ListingLine {
    val condition = expression ?: throw CompilerException.createIncompleteProgram()
    val body = getSubtrees()[0] ?: throw CompilerException.createIncompleteProgram()

    // Operands are condition, body and the node after the loop, so the exit target is fixed when
    // the line is built.
    return ListingLine(
        "L", listOf(
            indexer.indexOfNode(condition),
            indexer.indexOfNode(body),
            indexer.indexOfNode(indexer.resolveNext(this))
        )
    )
}

private fun Condition.encodeComparison(indexer: Indexer): ListingLine {
    val left = this.left
    val right = this.right
    if (left == null || right == null) {
        throw CompilerException.createIncompleteProgram()
    }
    // For example, LESS gives "K 2" and OR gives "U 1"; the prefix tells the kinds apart because
    // AND and OR reuse codes 0 and 1.
    return ListingLine("${this.logicalKind()} ${this.comparisonCode()}", listOf(left, right).map { indexer.indexOfNode(it) })
}

private fun Condition.logicalKind(): String = when (type) {
    ConditionType.AND, ConditionType.OR -> "U"
    else -> "K"
}

private fun Condition.comparisonCode(): Int = when (type) {
    ConditionType.EQUAL, ConditionType.AND -> 0
    ConditionType.NOT_EQUAL, ConditionType.OR -> 1
    ConditionType.LESS -> 2
    ConditionType.GREATER -> 3
    ConditionType.LESS_EQUAL -> 4
    ConditionType.GREATER_EQUAL -> 5
}

private fun BlockInstruction.encodeAction(indexer: Indexer): ListingLine {
    // Any missing child aborts the whole action; the next-instruction reference comes first, then
    // the children in getChildNodes order.
    val operands = this.getChildNodes().map { it ?: throw CompilerException.createIncompleteProgram() }.map { indexer.indexOfNode(it) }
    val references = listOf(this.encodeReference(indexer)) + operands
    return ListingLine("A ${this.actionCode()}".uppercase(Locale.getDefault()), references)
}

/**
 * Several names share one code (90 for the read actions, 91 for the write and servo-set ones), so
 * the code alone does not identify the name; unlisted names throw not-implemented.
 */
private fun BlockInstruction.actionCode(): Int = when (name) {
    "move_forward" -> 1
    "move_backwards" -> 2
    "turn_left" -> 3
    "turn_right" -> 4
    "wait" -> 5
    "stop" -> 6
    "led" -> 7
    "grab" -> 8
    "release" -> 9
    "pick_up" -> 10
    "put_down" -> 11
    "light_on" -> 12
    "light_off" -> 13
    "display_image" -> 14
    "display_text" -> 15
    "display_variable" -> 16
    "matrix_off" -> 17
    "play_note" -> 18
    "play_melody" -> 19
    "engine_forward" -> 20
    "engine_backwards" -> 21
    "button_pressed" -> 22
    "set_servo" -> 88
    "touch_read" -> 90
    "digital_read" -> 90
    "analog_read" -> 90
    "device_line_read" -> 90
    "device_servo_set" -> 91
    "digital_write" -> 91
    "analog_write" -> 91
    "dac_write" -> 91
    "device_distance_read" -> 101
    "get_random" -> 240
    "variable_action" -> 230
    "ble_write_number" -> 225
    "ble_write_text" -> 226
    "ble_write_newline" -> 224
    else -> throw CompilerException.createNotImplemented("Action $name")
}

/**
 * For example, MINUS over a and b gives "O 2" referencing a and then b.
 */
private fun OperatorNode.encodeArithmetic(indexer: Indexer): ListingLine {
    val leftNode = this.left ?: throw CompilerException.createIncompleteProgram()
    val rightNode = this.right ?: throw CompilerException.createIncompleteProgram()
    return ListingLine("O ${this.arithmeticOpCode()}",
        listOf(leftNode, rightNode).map { indexer.indexOfNode(it) })
}

private fun OperatorNode.arithmeticOpCode(): String = when (type) {
    OperatorNode.OperatorType.PLUS -> "1"
    OperatorNode.OperatorType.MINUS -> "2"
    OperatorNode.OperatorType.TIMES -> "3"
    OperatorNode.OperatorType.DIVIDE -> "4"
}

private fun NoteNode.encodeLiteral(indexer: Indexer): ListingLine =
    ListingLine("C ${this.id}", listOf())

private fun ButtonPort.encodeFloatConstant(indexer: Indexer): ListingLine =
    ListingLine("C ${this.portId}", listOf())

private fun DeviceInput.encodeIntConstant(indexer: Indexer): ListingLine {
    // A nonzero pin_number takes priority; with pin_number 0 and id 7 the line is "C 7".
    val value = if (pin_number != 0) pin_number else id
    return ListingLine("C $value", listOf())
}

private fun Angle.encodeAngle(indexer: Indexer): ListingLine =
    ListingLine("C ${this.angleCode()}", listOf())

// Mirrors the angle and shifts it by 45 degrees
private fun Angle.angleCode(): String {
    // For example, value 30 gives 180 - 30 + 45 = 195 and value -90 gives 315; the result is not
    // wrapped into any range.
    val delta = -value
    return (180 + delta + 45).toString()
}

private fun Constant.encodeBooleanConstant(indexer: Indexer): ListingLine =
    ListingLine("C ${this.booleanText()}", listOf())

private fun Constant.booleanText(): String = when {
    isInfinity() -> "I"
    isTrue() -> "T"
    isFalse() -> "F"
    else -> value.toString()
}

/**
 * The line text ends with a space after the character codes.
 */
private fun TextValue.encodeTextConstant(indexer: Indexer): ListingLine =
    ListingLine("C ${this.toCharCodeString()} ", listOf())

private fun RgbColor.encodeColor(indexer: Indexer): ListingLine =
    ListingLine("C ${this.colorToText()}", listOf())

private fun RgbColor.colorToText(): String {
    // Only the low 24 bits are read as three bytes; for example, rgb 0x123456 gives "18 52 86",
    // and any higher bits are dropped.
    val r = (this.rgb shr 16 and 255)
    val g = (this.rgb shr 8 and 255)
    val b = (this.rgb and 255)
    return "$r $g $b"
}

/**
 * Values are joined by spaces and followed by a trailing one, so [1, 2, 3] becomes "C 1 2 3 ".
 */
private fun LongArrayConstant.encodeListConstant(indexer: Indexer): ListingLine =
    ListingLine("C ${this.value.joinToString(" ")} ", listOf())

/**
 * Returns the index of the node that runs after this instruction; actions, bindings and an IF
 * without else use it as their continuation reference.
 */
fun Instruction.encodeReference(indexer: Indexer): NodeIndex =
    indexer.indexOfNode(indexer.resolveNext(this))
