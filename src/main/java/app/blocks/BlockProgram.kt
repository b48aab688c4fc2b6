package app.blocks

import app.tree.detachAfter

/**
 * The root of a program. Its first subtree holds the program's first instruction.
 */
class BlockProgram(start: Instruction?, expression: Expression? = null) : Block(BlockType.PROGRAM, expression, 0, arrayOf(start)) {
    /**
     * Index mapping each node to its path.
     */
    private var nodeIndex: Map<TreeNode, IntArray> = buildNodeIndex()

    /**
     * Go through the whole structure and create the index.
     */
    private fun buildNodeIndex(): Map<TreeNode, IntArray> {
        val nodeIndex = mutableMapOf<TreeNode, IntArray>()
        forEach { iArray, n -> nodeIndex[n] = iArray }
        return nodeIndex
    }

    /**
     * find node at given path. Null if path does not exist
     */
    private fun findNode(node: TreeNode?, index: IntArray): TreeNode? {
        if (node == null) return null

        var actNode = node
        // index[1] counts next steps along the chain; index[0] has already selected this node.
        repeat(index[1]) {
            // Only instructions have next, so stepping past a non-instruction means the path does
            // not exist.
            if (actNode !is Instruction?) return null
            actNode = actNode?.next ?: return null
        }

        val subIndex = index.drop(2).toIntArray()
        if (subIndex.isEmpty()) {
            return actNode
        } else {
            // Descend into the chosen child slot and resolve the remaining pairs there.
            return actNode?.getChildren()?.get(subIndex[0])?.run { if (actNode?.getChildren().isNullOrEmpty()) null else findNode(this, subIndex) }
        }
    }

    /**
     * Helper Method for traversal
     */
    private fun visit(node: TreeNode?, index: IntArray, action: (IntArray, TreeNode) -> Unit) {
        if (node == null) return

        action(index, node)
        // A path is a list of pairs (subtree slot, position in that chain); a child adds a pair,
        // so the first child of [0, 1] is [0, 1, 0, 0].
        val subIndex = mutableListOf(0, 0)
        node.getChildren().forEach {
            visit(it, index + subIndex, action)
            // Null slots are counted too, so the slot number matches the position in children.
            subIndex[0]++
        }

        // Only instructions chain via next; a follower bumps the last position, so [0, 0] is
        // followed by [0, 1].
        if (node is Instruction?) {
            node.next?.let {
                val modifiedIndex = index.copyOf()
                modifiedIndex[modifiedIndex.lastIndex]++
                visit(it, modifiedIndex, action)
            }
        }
    }

    /**
     * Helper Method for traversal
     */
    private fun visitWithNull(node: TreeNode?, index: IntArray, action: (IntArray, TreeNode?) -> Unit) {
        // Called before the null check, so empty child slots and an empty program at [0, 0] are
        // reported with their path.
        action(index, node)
        node ?: return

        val subIndex = mutableListOf(0, 0)
        node.getChildren().forEach {
            visitWithNull(it, index + subIndex, action)
            subIndex[0]++
        }

        if (node is Instruction?) {
            node.next?.let {
                val modifiedIndex = index.copyOf()
                modifiedIndex[modifiedIndex.lastIndex]++
                visitWithNull(it, modifiedIndex, action)
            }
        }
    }

    /**
     * Rebuild the block index: map from node to path.
     */
    private fun rebuildIndex() {
        nodeIndex = buildNodeIndex()
    }

    /**
     * Resolve the parent of the node at the given path.
     */
    fun resolve(index: IntArray): TreeNode? = if (index.size <= 2) {
        // Paths of two entries lie in the top-level chain, whose parent is the program itself.
        this
    } else {
        // Dropping the last pair gives the parent's path: [0, 1, 0, 2] resolves to the node at [0,
        // 1].
        nodeAtPath(index.dropLast(2).toIntArray())
    }

    fun getProjectIds(): Set<String> {
        rebuildIndex()

        // A port name may list several ids separated by "|"; each is added on its own.
        return nodeIndex.keys.fold(HashSet(), { hashSet, n ->
            when (n) {
                is ButtonPort -> hashSet.addAll(n.portName.split("|"))
                is InputNode -> hashSet.addAll(n.portName.split("|"))
                is OutputNode -> hashSet.addAll(n.portName.split("|"))
            }
            hashSet
        })
    }

    /**
     * Get the position of a node within its parent: subtree index and position.
     */
    fun getIndex(node: TreeNode): IntArray? {
        rebuildIndex()

        // The last pair: subtree slot in the parent and position in that chain.
        return nodeIndex[node]?.takeLast(2)?.toIntArray()
    }

    fun isEmpty(): Boolean = subtrees[0] == null

    /**
     * Copies first level condition blocks to programs.
     * Each copy gets no next instruction and the condition of its block as expression.
     */
    fun collectPrograms(): ArrayList<Block> {
        var actNext: Instruction? = subtrees[0]
        val programList: ArrayList<Block> = ArrayList()

        // With an empty program the loop runs once on null and returns an empty list.
        do {
            if (actNext is ConditionBlock) {
                val program = actNext.copy()

                // Cut the copied chain so each program holds only its own block.
                program.next = null
                program.expression = actNext.condition
                System.out.println("PROG:")
                System.out.println(program)
                programList.add(program)
            }

            actNext = actNext?.next
        } while (actNext != null)

        return programList
    }

    /**
     * Go through the whole structure and perform the action on each TreeNode
     */
    fun forEach(action: (IntArray, TreeNode) -> Unit) = visit(subtrees[0], intArrayOf(0, 0), action)

    /**
     * Go through the whole structure and perform the action on each TreeNode
     */
    fun forEachWithNull(action: (IntArray, TreeNode?) -> Unit) = visitWithNull(subtrees[0], intArrayOf(0, 0), action)

    /**
     * Sets the first subtree and rebuilds the index.
     */
    override fun setFirstSubtree(first: Instruction?) {
        super.setFirstSubtree(first)
        rebuildIndex()
    }

    fun moveInstruction(instruction: Instruction, newParent: Block, subtreeIndex: Int, position: Int) {
        newParent.replaceAt(subtreeIndex, position, instruction)
        rebuildIndex()
    }

    /**
     * The instruction is only moved if the count could be applied.
     */
    fun moveInstructionCounted(instruction: Instruction, newParent: Block, subtreeIndex: Int, position: Int, count: Int) {
        // Removal happens first; if the instruction is not in this program nothing is inserted.
        if (applyCount(instruction, count)) {
            moveInstruction(instruction, newParent, subtreeIndex, position)
        }
    }

    /**
     * Apply counter to the instruction within its parent block.
     *
     * @return true if the instruction was found in this program, otherwise false
     */
    private fun applyCount(instruction: Instruction, count: Int): Boolean {
        // Parent and position are read before removal; a parent that is not a Block makes the cast
        // throw.
        val parentSubtree: Block = getPath(instruction) as Block? ?: return false
        val index = getIndex(instruction) ?: return false

        parentSubtree.removeAt(index[0], index[1], count)
        instruction.detachAfter(count)
        return true
    }

    fun setCount(instruction: Instruction, count: Int) {
        // applyCount does not rebuild, so the index is refreshed here; its result is ignored.
        applyCount(instruction, count)
        rebuildIndex()
    }

    override fun getChildren(): Array<out TreeNode?> =
        subtrees

    override fun toString(): String {
        this.rebuildIndex()
        return this.nodeIndex.entries.joinToString("\n") { (k, v) -> v.joinToString() + ": " + k }
    }

    fun reset() {
        clearFirstSubtree()
        rebuildIndex()
    }

    /**
     * Only the instruction tree is copied; the expression is not carried over.
     */
    override fun copy(): BlockProgram = BlockProgram(subtrees[0]?.copy())

    /**
     * Reads the cached index as of the last rebuild.
     */
    fun containsProject(projectId: String): Boolean = nodeIndex.keys.any { it is ProjectReference && it.projectId == projectId }

    fun assignProjectNames(projectNames: Map<String, String>) {
        rebuildIndex()
        nodeIndex.keys.forEach {
            if (it is ProjectReference) {
                // Ids missing from the map get an empty name.
                it.projectName = projectNames[it.projectId] ?: ""
            }
        }
    }

    fun nodeAtPath(index: IntArray): TreeNode? {
        // A path is made of whole pairs, at least one.
        if (index.size % 2 != 0 || index.isEmpty()) {
            throw IllegalArgumentException("Parameter index must be of even, non-zero size, was of size: ${index.size}.")
        }

        return findNode(subtrees[0], index)
    }

    /**
     * Get the parent of a node.
     */
    fun getPath(node: TreeNode): TreeNode? {
        rebuildIndex()
        return nodeIndex[node]?.let { resolve(it) }
    }
}
