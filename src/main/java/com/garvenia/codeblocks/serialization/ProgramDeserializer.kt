/*
 * Turns a flat, semicolon-separated text into a BlockProgram tree. createStep loads the image,
 * note, button and melody lookup lists and the text decoder into the singleton's fields. It then
 * splits the input into variable declarations and index-tagged items and hands the items to
 * parseStatement. Each item's index path is read two levels at a time: aggregateItems treats the
 * first item as a head and gathers every item that shares its first two levels as the head's
 * subtree, and the remaining items form the following chain. Statement parsers recurse on the
 * subtree for their bodies and on the remainder for the next instruction, while expression parsers
 * group children by their first index level. Because the lookup lists and decoder are shared
 * fields, createStep must fill them before any helper runs.
 */
package com.garvenia.codeblocks.serialization

import app.blocks.Angle
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.ButtonMode
import app.blocks.ButtonPort
import app.blocks.Commands
import app.blocks.ComponentSpec
import app.blocks.Condition
import app.blocks.ConditionBlock
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.EmptyInstruction
import app.blocks.Expression
import app.blocks.ImageNode
import app.blocks.Instruction
import app.blocks.InputNode
import app.blocks.IrqCondition
import app.blocks.MelodyNode
import app.blocks.NoteNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ProjectReference
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.Variable
import app.blocks2.StepFactory

/**
 * The only non-private entry point is createStep; every parsing helper below is private and reads
 * the fields that createStep sets.
 */
object ProgramDeserializer : StepFactory {

    /**
     * Common base for both failure kinds below, so a caller can catch either one with a single
     * handler.
     */
    open class DeserializationException(message: String, cause: Throwable?) : Exception(message, cause)
    /**
     * Thrown for structural problems: an odd index depth, misnumbered variable declarations, or a
     * variable index outside the declared names.
     */
    class InvalidProgramException(message: String, cause: Throwable? = null) : DeserializationException(message, cause)
    /**
     * Thrown for a condition type missing from the enum or an instruction name missing from
     * knownInstructions.
     */
    class UnknownKeywordException(message: String, cause: Throwable? = null) : DeserializationException(message, cause)

    /**
     * Read only by parseColor, which substitutes the first entry when the colour value is 0.
     */
    private val defaultColors = Commands.colors
    /**
     * Gate in parseStatement: any name outside the special keywords must appear here, or parsing
     * fails.
     */
    private val knownInstructions = Commands.allCommands

    private val images = mutableListOf<ImageNode>()
    private val notes = mutableListOf<NoteNode>()
    private val melodies = mutableListOf<MelodyNode>()
    private val buttons = mutableListOf<ButtonPort>()
    /**
     * Stays the identity function until createStep replaces it; parseText passes every encoded
     * string through it.
     */
    private var decoder: (String) -> String = { it }

    private fun parseAngle(value: String): Angle {
        // Takes the text after the first underscore, e.g. "angle_90" gives 90; a non-numeric part
        // throws NumberFormatException.
        val number = value.split("_")[1].toInt()
        return Angle(number)
    }

    private fun parseAssign(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        // The children arrive sorted by first index level, so child 0 is the target and child 1
        // the source.
        val target = items[0]
        val source = items[1]
        return Assignment(
            parseAssignTarget(target.variableIndex, variableNames),
            parseOperand(source.value),
            parseStatement(next, variableNames)
        )
    }

    private fun parseAssignTarget(variableIndex: Int?, variableNames: List<String>): Variable? {
        if (variableIndex == null) return null
        // A null index yields no target; an index past the declared names throws instead of
        // returning null.
        variableNames.getOrNull(variableIndex)?.let {
            return Variable(it)
        } ?: throw InvalidProgramException("Assignment to a non-existing variable $variableIndex")
    }

    private fun parseBreak(next: List<InputItem>, variableNames: List<String>): Instruction {
        return EmptyInstruction(
            parseStatement(next, variableNames)
        )
    }

    private fun parseButton(value: String): ButtonPort {
        val buttonName = value.split("_")[1]
        // Falls back to the first port when no id matches; an empty port list makes first() throw
        // NoSuchElementException.
        return buttons.firstOrNull { it.portId == buttonName } ?: buttons.first()
    }

    private fun parseButtonMode(value: String): ButtonMode {
        // A missing number or a non-numeric number falls back to mode 4.
        val mode = value.split("_")[1].toIntOrNull() ?: 4
        return ButtonMode(mode)
    }

    private fun parseColor(colorValue: Long?): RgbColor {
        // Only 0 is replaced by the default colour; a null value reaches !! and throws
        // NullPointerException.
        return if (colorValue == 0L) {
            RgbColor(defaultColors.first())
        } else {
            RgbColor(colorValue!!)
        }
    }

    private fun parseComparison(conditionType: String, items: List<InputItem>, variableNames: List<String>): Condition {
        // Children are grouped by their first index level; the first two groups become the left
        // and right operands, and any further groups are ignored. With fewer than two groups,
        // childrenIndices[1] throws. E.g. (0,0) "5" and (1,0) "3" give operands Constant(5) and
        // Constant(3).
        val indices = items.groupBy { it.index[0] }
        val childrenIndices = indices.keys.toIntArray()
        return try {
            Condition(
                Condition.ConditionType.valueOf(conditionType.uppercase()),
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) })
        } catch (e: IllegalArgumentException) {
            // valueOf failures land here, but so does any IllegalArgumentException from parsing
            // the operands, such as NumberFormatException from toInt.
            throw UnknownKeywordException("Unknown condition type: $conditionType", e)
        }
    }

    private fun parseDeviceIn(value: String): DeviceInput {
        // Needs at least six underscore-separated parts; only the first character of part 1 is
        // kept, parts 2 to 4 must be integers, and part 5 stays text.
        val deviceInput = value.split("_")
        return DeviceInput(
            deviceInput[1][0],
            deviceInput[2].toInt(),
            deviceInput[3].toInt(),
            deviceInput[4].toInt(),
            deviceInput[5]
        )
    }

    private fun parseExpression(items: List<InputItem>, variableNames: List<String>): Expression? {
        // aggregateItems separates the head value from its children; operators and comparisons
        // then pick their two operands by first index level, as parseComparison does.
        val aggregate = aggregateItems(items)
        val indices = aggregate.matched.groupBy { it.index[0] }
        val childrenIndices = indices.keys.toIntArray()
        // The colour and variable cases read the fields that parseInputItems stored on the head
        // item rather than parsing its value text.
        when (aggregate.currentValue) {
            "null" -> return null
            "color" -> return parseColor(items.first().colorValue)
            "variable" -> return parseAssignTarget(items.first().variableIndex, variableNames)
            "variable_only" -> return parseVariableOnly(items.first().variableIndex, variableNames)
            "divide" -> return OperatorNode.divide(
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) })
            "times" -> return OperatorNode.times(
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) })
            "plus" -> return OperatorNode.plus(
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) })
            "minus" -> return OperatorNode.minus(
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) })
            "less" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "greater" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "equal" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "not_equal" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "less_equal" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "greater_equal" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "infinity" -> return Constant.infinityConstant()
            "true" -> return Constant.trueConstant()
            "false" -> return Constant.falseConstant()
            "and" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
            "or" -> return parseComparison(aggregate.currentValue, aggregate.matched, variableNames)
        }

        // Values that match no exact keyword are routed by substring, so the order of the checks
        // decides which parser wins.
        with(aggregate.currentValue) {
            return when {
                this.contains("image") -> parseImage(this)
                this.contains("note") -> parseNote(this)
                this.contains("melody") -> parseMelody(this)
                this.contains("output") -> parseOutput(this)
                this.contains("input") -> parseInput(this)
                this.contains("text") -> parseText(this)
                // Must come before the "button" check, because "button-mode" also contains
                // "button".
                this.contains("button-mode") -> parseButtonMode(this)
                this.contains("button") -> parseButton(this)
                this.contains("angle") -> parseAngle(this)
                this.contains("devicein") -> parseDeviceIn(this)
                // A bare integer such as "42" becomes Constant(42); anything left after this falls
                // through to parseInput.
                this.toIntOrNull() != null -> Constant(this.toInt())
                else -> parseInput(this)
            }
        }
    }

    private fun parseIf(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        val aggregate = aggregateItems(items)
        return Block.ifBlock(
            parseComparison(aggregate.currentValue, aggregate.matched, variableNames),
            parseStatement(aggregate.next, variableNames),
            parseStatement(next, variableNames)
        )
    }

    private fun parseIfElse(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        val aggregate = aggregateItems(items)
        // The entries after the condition are split by first index level into the then-branch
        // (first group) and the else-branch (second group); with only one group,
        // childrenIndices[1] throws.
        val indices = aggregate.next.groupBy { it.index[0] }
        val childrenIndices = indices.keys.toIntArray()
        return Block.ifElseBlock(
            parseComparison(aggregate.currentValue, aggregate.matched, variableNames),
            indices[childrenIndices[0]]?.let { parseStatement(it, variableNames) },
            indices[childrenIndices[1]]?.let { parseStatement(it, variableNames) },
            parseStatement(next, variableNames)
        )
    }

    private fun parseImage(value: String): ImageNode {
        // Uses substringAfter instead of split, so underscores inside an image name are kept, e.g.
        // "image_my_pic" gives "my_pic".
        val name = value.substringAfter("image_")
        return images.firstOrNull { it.name == name } ?: images.first()
    }

    private fun parseInput(value: String): InputNode? {
        if (value == "null") return null
        val inputName = value.split("_")
        // Needs at least five underscore-separated parts; part 0, the keyword, is dropped.
        return InputNode(inputName[1], inputName[2], inputName[3], inputName[4])
    }

    private fun parseIrq(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        val aggregate = aggregateItems(items)
        return ConditionBlock.create(
            parseIrqCondition(aggregate.currentValue, aggregate.matched, variableNames),
            parseStatement(aggregate.next, variableNames),
            parseStatement(next, variableNames))
    }

    private fun parseIrqCondition(conditionType: String, items: List<InputItem>, variableNames: List<String>): IrqCondition {
        val indices = items.groupBy { it.index[0] }
        val childrenIndices = indices.keys.toIntArray()
        return try {
            IrqCondition(
                IrqCondition.ConditionType.valueOf(conditionType.uppercase()), arrayOf(
                indices[childrenIndices[0]]?.let { parseExpression(it, variableNames) },
                indices[childrenIndices[1]]?.let { parseExpression(it, variableNames) }))
        } catch (e: IllegalArgumentException) {
            throw UnknownKeywordException("Unknown condition type: $conditionType", e)
        }
    }

    private fun parseLoop(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        val aggregate = aggregateItems(items)
        // The count is parsed from the full item list; parseExpression aggregates the list itself,
        // so only the head and its subtree form the count, while aggregate.next supplies the body.
        // A count that parses to null makes !! throw.
        return Block.loopBlock(
            parseExpression(items, variableNames)!!, //At the moment, the function does not ensure that the expression is just a number input!
            parseStatement(aggregate.next, variableNames),
            parseStatement(next, variableNames))
    }

    private fun parseMelody(value: String): MelodyNode? {
        val id = value.split("_")[1].toIntOrNull()
        // Unlike parseNote, an empty melody list yields null instead of throwing.
        return melodies.firstOrNull { it.id == id } ?: melodies.firstOrNull()
    }

    private fun parseNamedInstruction(name: String, items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): BlockInstruction {
        // The children are already sorted by first index level and groupBy keeps first-seen order,
        // so the parameters stay in positional order; each group becomes one expression.
        val parameters = items.groupBy { it.index[0] }.values.map {
                parseExpression(it, variableNames)
            }.toTypedArray()
        val nextInstruction = parseStatement(next, variableNames)
        return BlockInstruction(name, parameters, nextInstruction)
    }

    private fun parseNote(value: String): NoteNode {
        val id = value.split("_")[1].toIntOrNull()
        // Falls back to the first note when no id matches; an empty list throws
        // NoSuchElementException.
        return notes.firstOrNull { it.id == id } ?: notes.first()
    }

    private fun parseOutput(value: String): OutputNode {
        val outputName = value.split("_")
        // A "-" in part 2 is replaced by a single space; the other parts pass through unchanged.
        return if (outputName[2] == "-") {
            OutputNode(outputName[1], " ", outputName[3], outputName[4])
        } else {
            OutputNode(outputName[1], outputName[2], outputName[3], outputName[4])
        }
    }

    /**
     * Reads only the source item's own value, not any subtree, and returns null for anything other
     * than button, input or pin values.
     */
    private fun parseOperand(value: String): Expression? {
        with(value) {
            return when {
                this.contains("button") -> parseButton(this)
                this.contains("input") -> parseInput(this)
                this.contains("pin") -> parseInput(this)
                else -> null
            }
        }
    }

    private fun parseStatement(items: List<InputItem>, variableNames: List<String>): Instruction? {
        // An empty chain ends recursion: the last instruction in each sequence gets a null
        // successor.
        if (items.isEmpty()) return null
        val block = aggregateItems(items)
        // Checked by substring before the exact-match table because the reference value carries a
        // name after the keyword. Its children are ignored and only the following chain is parsed.
        if (block.currentValue.contains("program-reference")) return parseProgramReference(
            block.currentValue,
            block.next,
            variableNames
        )
        return when(block.currentValue) {
            "null" -> null
            "irq" -> parseIrq(block.matched, block.next, variableNames)
            "ifelse" -> parseIfElse(block.matched, block.next, variableNames)
            "loop" -> parseLoop(block.matched, block.next, variableNames)
            "if" -> parseIf(block.matched, block.next, variableNames)
            "while" -> parseWhile(block.matched, block.next, variableNames)
            "assign" -> parseAssign(block.matched, block.next, variableNames)
            "break" -> parseBreak(block.next, variableNames)
            else -> {
                // Anything not handled above must be a known command name; otherwise the whole
                // parse aborts.
                if (!knownInstructions.contains(block.currentValue)) {
                    throw UnknownKeywordException("Unknown instruction: ${block.currentValue}")
                }
                parseNamedInstruction(block.currentValue, block.matched, block.next, variableNames)
            }
        }
    }

    private fun parseProgramReference(value: String, next: List<InputItem>, variableNames: List<String>): ProjectReference {
        // The name is the part between the first and second underscores; the rest of the chain
        // becomes the reference's successor.
        val name = value.split("_")[1]
        return ProjectReference(name, "", parseStatement(next, variableNames))
    }

    private fun parseText(value: String): TextValue {
        // Only the part between the first and second underscores is decoded; anything after a
        // second underscore is dropped.
        val encodedText = value.split("_")[1]
        return TextValue(decoder(encodedText))
    }

    private fun parseVariableOnly(variableIndex: Int?, variableNames: List<String>): ReadOnlyVariable? {
        if (variableIndex == null) return null
        // Same lookup as parseAssignTarget, but it produces a read-only reference for use inside
        // expressions.
        variableNames.getOrNull(variableIndex)?.let {
            return ReadOnlyVariable(it)
        } ?: throw InvalidProgramException("Assignment to a non-existing variable $variableIndex")
    }

    private fun parseWhile(items: List<InputItem>, next: List<InputItem>, variableNames: List<String>): Instruction {
        val aggregate = aggregateItems(items)
        return Block.whileBlock(
            parseComparison(aggregate.currentValue, aggregate.matched, variableNames),
            parseStatement(aggregate.next, variableNames),
            parseStatement(next, variableNames))
    }

    /**
     * Removes the two levels the parent consumed, e.g. (0,0,1,0) becomes (1,0), so children can be
     * aggregated again at their own depth.
     */
    private fun trimIndices(items: List<InputItem>): List<InputItem> = items.map {
        it.copy(index = it.index.drop(2).toIntArray())
    }

    private fun splitNonEmpty(input: String, separator: String): List<String> {
        return input.split(separator).filter { it.isNotEmpty() }
    }

    // Items sharing the first two index levels with the head item belong to it; the rest follow it.
    private fun aggregateItems(items: List<InputItem>): SubItemsAggregator {
        // Worked case: (0,0) "if", (0,0,0,0) "less", (1,0) "beep". The head (0,0) selects "if" and
        // "less"; after trimming, currentValue is "if", matched is [(0,0) "less"], and next is
        // [(1,0) "beep"].
        val indexDepth = items.first().index.size
        // Index levels are consumed in pairs, so a path such as (0,0,1) cannot be split into head
        // and child levels.
        if (isOdd(indexDepth)) {
            throw InvalidProgramException("Encountered invalid index: ${items.first().index.contentToString()}")
        }
        val matchedItems = trimIndices(selectByIndex(items, items.first().index))
        val nextItems = excludeByIndex(items, items.first().index)
        // After trimming, the head's index is empty, so drop(1) removes it before sortedBy reads
        // index[0]. The sort is stable, so entries within one child keep their input order.
        return SubItemsAggregator(matchedItems.first().value, matchedItems.drop(1).sortedBy { it.index[0] }, nextItems)
    }

    private fun parseInputItems(items: List<String>): List<InputItem> {
        return items.map {
            val inputValue = splitNonEmpty(it, " ")
            // A third token is read only for variable items and must then exist; a non-numeric
            // token yields null, which parseAssignTarget treats as no target.
            val variableIndex = if (inputValue[1] == "variable" || inputValue[1] == "variable_only") inputValue[2].toIntOrNull() else null
            // A non-numeric colour token becomes null, which later makes parseColor throw.
            val colorValue = if (inputValue[1] == "color") inputValue[2].toLongOrNull() else null
            // trim strips whitespace such as line breaks that splitting on spaces alone leaves
            // attached to the token.
            InputItem(parseIndex(inputValue[0]), inputValue[1].trim(), variableIndex, colorValue)
        }
    }

    private fun parseVariableNames(items: List<String>): List<String> {
        return items.mapIndexed { index, it ->
            val inputValue = splitNonEmpty(it, " ")
            // "(v,3)" yields 3; declarations must appear in order starting at 0, the second token
            // is never read, and the third token is the name.
            val declaredIndex = inputValue[0].removeSurrounding("(v,", ")").toInt()
            if (declaredIndex != index) {
                throw InvalidProgramException("Improperly indexed variables. Expected $index, was $declaredIndex")
            }
            inputValue[2]
        }
    }

    private fun parseIndex(input: String): IntArray {
        // "(0,1,2,3)" gives [0,1,2,3]; empty segments from stray commas are dropped.
        return splitNonEmpty(input.removeSurrounding("(", ")"), ",")
            .map { it.toInt() }.toIntArray()
    }

    private fun parseProgramParts(input: String): Pair<List<String>, List<InputItem>> {
        // Any entry containing "(v" anywhere counts as a variable declaration; partition keeps the
        // relative order of both groups.
        val (variables, items) = splitNonEmpty(input, ";").partition { it.contains("(v") }
        return Pair(parseVariableNames(variables), parseInputItems(items))
    }

    private fun selectByIndex(items: List<InputItem>, index: IntArray): List<InputItem> {
        // Together with excludeByIndex this splits a list into two disjoint parts covering every
        // item, using only the first two index levels.
        return items.filter { it.index[0] == index[0] && it.index[1] == index[1] }
    }

    private fun excludeByIndex(items: List<InputItem>, index: IntArray): List<InputItem> {
        return items.filter { it.index[0] != index[0] || it.index[1] != index[1] }
    }

    private fun isOdd(value: Int): Boolean {
        return value % 2 != 0
    }

    private data class SubItemsAggregator(val currentValue: String, val matched: List<InputItem>, val next: List<InputItem>)
    /**
     * variableIndex is set only for variable and variable_only items, and colorValue only for
     * color items.
     */
    private data class InputItem(val index: IntArray, val value: String, val variableIndex: Int?, val colorValue: Long?)

    override fun createStep(input: String, predefinedData: ComponentSpec, base64Decoder: (String) -> String): BlockProgram {
        /**
         * Every lookup list is cleared before refilling, so data from a previous call never leaks
         * into this parse.
         */
        this.decoder = base64Decoder
        images.clear()
        images.addAll(predefinedData.slots)
        notes.clear()
        notes.addAll(predefinedData.wires)
        buttons.clear()
        buttons.addAll(predefinedData.ports)
        melodies.clear()
        melodies.addAll(predefinedData.labels)

        /**
         * Declarations are resolved first so that variable items in the tree can be checked
         * against their indices.
         */
        val (variableNames, items) = parseProgramParts(input)
        return BlockProgram(
            parseStatement(items, variableNames)
        )
    }

}
