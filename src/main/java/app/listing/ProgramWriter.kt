package app.listing

import app.exporter.encodeNode
import app.exporter.isNotZeroConstant
import app.compiler.errors.CompilerException
import app.blocks.Block
import app.blocks.BlockProgram
import app.blocks.ButtonPort as Button
import app.blocks.ButtonMode
import app.blocks.Constant
import app.blocks.InputNode as Input
import app.blocks.Instruction
import app.blocks.IrqCondition
import app.blocks.OutputNode as Output
import app.blocks.ProgramIndex
import app.blocks.TreeNode
import app.blocks.Variable

/**
 * Converts a parsed [BlockProgram] and its IRQ sub-programs into a textual listing of
 * [ListingLine] entries.
 *
 * A mutable internal state tracks variables, I/O lines and line positions while each
 * block is processed.
 */
class ProgramWriter(
    private val program: BlockProgram,
    private val irqProgram: BlockProgram? = null,
    private val availableMyBlocks: Map<String, BlockProgram> = emptyMap(),
    private val copyPrograms: Boolean = true
) : Indexer {
    // Number of listing lines emitted by the blocks processed before the current one
    private var lineNumberBase = 0

    // Map of node indices to their corresponding nodes
    private val nodesByIndex = mutableMapOf<NodeIndex, TreeNode>()

    // Map of node indices to their offset for label calculation
    private val offsets = mutableMapOf<NodeIndex, Int>()

    // Map of node indices to their corresponding ListingLine objects
    private val lines = mutableMapOf<NodeIndex, ListingLine>()

    // List of variable names found in the program
    private val variables = mutableListOf<String>()

    //List of variable names from previouse block
    private var previousVariables = mutableListOf<String>()

    //List of position of previous variables
    private var variablePositions = mutableListOf<Int>()

    // List of I/O lines in the program
    private val ioLines = mutableListOf<ListingLine>()

    // The current program being processed
    private var currentProgram = ProgramIndex(if (copyPrograms) program.copy() else program, availableMyBlocks)

    private fun computeVariablePositions() {
        val newPossitions = mutableListOf<Int>()
        // Variable k (0-based) gets position lineNumberBase + ioLines.size + 1 + k. For example,
        // with base 5 and one I/O line, variables [a, b] get 7 and 8.
        val iio = ioLines.size + 1 // line numbers start at 1
        variables.forEach { variable ->
            newPossitions.add(iio + variables.indexOf(variable)+lineNumberBase)
        }
        // These are appended in the same order that buildProgramText appends variables to
        // previousVariables, so the two lists stay index-aligned.
        variablePositions.addAll(newPossitions)
    }

    // Function to clear the state before processing each block
    private fun clearState() {
        nodesByIndex.clear()
        offsets.clear()
        lines.clear()
        variables.clear()
        ioLines.clear()
    }

    private fun clearVariables(){
        variables.clear()
    }

    // Next label number to assign (sequential, unique across the entire program)
    private var nextLabel = 1

    /**
     * Traverses the given program tree and produces a listing of I/O and program lines.
     */
    fun buildProgramText(): String {
        // Both counters are reset, so every call numbers lines and labels from 1 again.
        nextLabel = 1
        lineNumberBase = 0
        var builder = StringBuilder()
        var programIndexes = mutableListOf<ProgramIndex>()
        programIndexes.add(ProgramIndex(if (copyPrograms) program.copy() else program, availableMyBlocks))
        if (irqProgram != null) {
            // Each IRQ sub-program becomes a block whose entry is its first subtree and whose root
            // value is its expression.
            programIndexes.addAll(irqProgram.collectPrograms().map {
                ProgramIndex(
                    BlockProgram(it.getSubtrees().firstOrNull() as Instruction?, it.expression),
                    availableMyBlocks)
            })
        }
        clearVariables()
        for(i in programIndexes){
            // Only per-block state is cleared. previousVariables, variablePositions, nextLabel and
            // lineNumberBase carry over to the next block.
            clearState()
            currentProgram = i
            analyzeProgram()
            builder.append(renderBlock())
            builder.append("\n")
            // This must follow renderBlock, which stored this block's variable positions in the
            // same order.
            previousVariables.addAll(variables)

        }
        previousVariables.clear()
        variablePositions.clear()


        return builder.toString()
    }

    //Render only one Block
    private fun renderBlock(): String {
        val rootInstruction = currentProgram.getInstructions().size
        // An empty program renders nothing and leaves lineNumberBase unchanged.
        if (rootInstruction == 0) return ""

        currentProgram.forEachNode { indexPath, node ->
            val line = node.encodeNode(this)
            if (line != null) {
                lines[NodeIndex(indexPath)] = line
            }
        }
        println(lines)
        // Lines are ordered by listing position. Indices that compare equal count as one key in
        // the sorted map, so only one of their lines is kept.
        val sortedLines = lines.toSortedMap { index1, index2 ->
            compareIndices(this, index1, index2)
        }

        // A variable first numbered in an earlier block has a position below lineNumberBase, so it
        // renders as an empty entry.
        val encodedProgram = sortedLines.map { (index, line) -> formatLineAt(line, index) }.filter { it.isNotEmpty() }
        // I/O lines take the first numbers of the block, starting at lineNumberBase + 1.
        val encodedIo = ioLines.mapIndexed { index, line -> formatLine(line, index + 1+lineNumberBase) }
        // This must run before lineNumberBase advances, because the stored positions depend on
        // this block's base.
        computeVariablePositions()
        // For example, one I/O line and four program entries move the base from 0 to 5, so the
        // next block starts at 6.
        lineNumberBase += encodedIo.size + encodedProgram.size
        return (encodedIo + encodedProgram).joinToString("\n")
    }

    private fun compareIndices(writer: ProgramWriter, first: NodeIndex, second: NodeIndex): Int {
        val firstPosition = writer.positionOf(first)
        val secondPosition = writer.positionOf(second)
        // The terminal index has no position, so it cannot be ordered.
        if (firstPosition == null || secondPosition == null) {
            throw CompilerException.missingNode()
        }
        return firstPosition - secondPosition
    }

    private fun formatLine(line: ListingLine, index: Int): String = "$index ${line.format(this)}"

    private fun formatLineAt(line: ListingLine, index: NodeIndex): String {
        // Lines positioned before this block's base belong to variables already listed in an
        // earlier block.
        if(positionOf(index)!! < lineNumberBase) return ""
        return formatLine(line,positionOf(index)!!)
    }

    private fun analyzeProgram(){
        if (currentProgram.getInstructions().size == 0) return

        // Offsets start at 1, so the first offset node sits directly after the I/O lines and the
        // variables.
        var offset = 1

        // Traverse the program and add variables to the list
        currentProgram.forEachNode { _, node ->
            if (node is Variable && !variables.contains(node.name) && !previousVariables.contains(node.name)) {
                variables.add(node.name)
                System.out.println("Found variable ${node.name} adding to possition ${variables.size}")
            }
        }

        // Register every node in nodesByIndex and give the matching nodes an offset
        currentProgram.forEachNode { indexPath, node ->
            val index = NodeIndex(indexPath)
            nodesByIndex[index] = node
            // Only nodes passing isNotZeroConstant get an offset, assigned in traversal order.
            // positionOf fails for any other node that is not a variable.
            if (node.isNotZeroConstant()) {
                offsets[index] = offset
                offset++
            }
        }

        // Handle the root value of the program
        if (currentProgram.getRootValue() != null) {
            // A missing parameter, a failed cast or an unknown condition type while building the
            // IRQ line is reported as a bad block.
            try {
                (currentProgram.getRootValue() as? IrqCondition)?.let {
                    // first() is safe here, because the early return above guarantees at least one
                    // instruction.
                    val entry = currentProgram.getInstructions().first()!!
                    ioLines.add(createLine(it, listOf(indexOfNode(entry))))
                }
            } catch (error: Exception) {
                throw CompilerException.badBlock()
            }
        // Handle variables
        } else if (variables.isNotEmpty()) {
            val entry = currentProgram.getInstructions().first()!!
            ioLines.add(ListingLine("J", listOf(indexOfNode(entry))))
        }

    }

    private fun resolveFrom(instruction: Instruction, stopOnLoops: Boolean): Instruction {
        // The first call passes false, so the starting instruction never stops the walk. Only an
        // enclosing LOOP or WHILE ancestor is returned.
        if (stopOnLoops && instruction is Block && (instruction.type == Block.BlockType.LOOP || instruction.type == Block.BlockType.WHILE)) {
            return instruction
        }
        instruction.next?.let { return it }
        val currentPath = currentProgram.getIndexOf(instruction) ?: throw CompilerException.missingNode()
        // An instruction whose path has length 2 and no next instruction ends the flow.
        if (currentPath.size == 2) {
            return TerminalInstruction
        }
        val parent = currentProgram.getParentAt(currentPath) as Instruction
        return resolveFrom(parent, true)
    }

    private fun createLine(condition: IrqCondition, references: List<NodeIndex>): ListingLine {
        return when (condition.type) {
            IrqCondition.ConditionType.BUTTON -> {
                val mode = condition.parameters.first { it is ButtonMode } as ButtonMode
                val port = condition.parameters.first { it is Button } as Button
                // nextLabel advances only here, so each IRQ line gets the next sequential label.
                ListingLine("V 2 ${port.portId} ${mode.mode} 500 ${nextLabel++}", references)
            }
            IrqCondition.ConditionType.CONTRAST -> {
                val port = condition.parameters.first { it is Input } as Input
                val constant = condition.parameters.first { it is Constant } as Constant
                val mode = if (constant.isTrue()) 2 else 3
               ListingLine("V 0 ${port.portId} $mode 1 ${nextLabel++}", references)
            }
            IrqCondition.ConditionType.PIN -> {
                val output = condition.parameters.first { it is Output } as Output
                val input = condition.parameters.first { it is Input } as Input
                ListingLine("V 4 ${output.portId} ${input.portId} 0 ${nextLabel++}", references)
            }
            else -> throw IllegalArgumentException("type ${condition.type} unknown")
        }
    }

    // ---------- Indexer interface ----------

    /**
    * Gets the next instruction in sequence, stopping at an enclosing loop
    */
    override fun resolveNext(instruction: Instruction): Instruction =
        resolveFrom(instruction, false)


    /**
    * Finds the first parent of the given tree node that satisfies the given condition.
    */
    override fun findMatching(instruction: Instruction, matcher: (Instruction) -> Boolean): Instruction {
        // The starting instruction itself is never tested. Reaching a parent that is not an
        // Instruction throws missingNode.
        val parent = currentProgram.getParentOf(instruction) as? Instruction ?: throw CompilerException.missingNode()
        return if (matcher(parent)) parent else findMatching(parent, matcher)
    }

    /**
    * Returns the position of the node specified by the given index path in the listing,
    * or `null` for the terminal index.
    *
    * @param index The index path of the node to find the position of.
    */
    override fun positionOf(index: NodeIndex): Int? {
        // The terminal index yields null, which ListingLine renders as 0.
        if(index == TerminalInstruction.getEmptyIndex()) return null
        var position = 0
        val node = nodesByIndex[index]
        // Positions are computed on demand, so they reflect ioLines after analyzeProgram has added
        // any I/O line.
        if (node is Variable) {
            if(!previousVariables.contains(node.name)){
                position = ioLines.size + 1 + variables.indexOf(node.name)+lineNumberBase
            } else {
                position = variablePositions.get(previousVariables.indexOf(node.name))
            }
        } else {
            // For example, base 0, one I/O line, two variables and offset 1 give position 4.
            position = lineNumberBase + ioLines.size + variables.size + offsets[index]!!
        }
        return position
    }

    /**
    * Returns the [NodeIndex] of the [node] in the [TreeNode] tree; throws [CompilerException] if it can't be found.
    */
    override fun indexOfNode(node: TreeNode): NodeIndex {
        // The terminal sentinel maps to the empty index, which positionOf turns into null.
        if (node is TerminalInstruction) return TerminalInstruction.getEmptyIndex()
        return NodeIndex(currentProgram.getIndexOf(node) ?: throw CompilerException.missingNode())
    }

    /**
    * Convenience entry point that creates a [ProgramWriter] and calls [buildProgramText].
    */
    companion object Factory {
        /**
         * This always copies the programs, because copyPrograms keeps its default of true.
         */
        fun create(
            program: BlockProgram,
            irqProgram: BlockProgram?,
            availableMyBlocks: Map<String, BlockProgram>
        ): String =
            ProgramWriter(program, irqProgram, availableMyBlocks).buildProgramText()
    }
}
