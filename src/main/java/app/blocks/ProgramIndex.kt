/*
 * Maps every node of a block program to a path of (field, depth) pairs and resolves paths back to
 * nodes. On construction it inlines each ProjectReference with a copy of the referenced program's
 * first subtree, then rebuilds the map. Lookups by path walk the live tree through findNode, while
 * lookups by node rebuild the map first, so later edits to the program are seen.
 */
package app.blocks

class ProgramIndex(private val program: BlockProgram, availableMyBlocks: Map<String, BlockProgram>) {
	private var indexByNode = buildIndex()

	init {
		// Keys come from the map built before any edits, so moving instructions here does not
		// disturb the loop.
		for (node in indexByNode.keys) {
			when (node) {
				is ProjectReference -> {
					// Throws IllegalStateException carrying the project name if the reference has
					// no index or its project is not in availableMyBlocks.
					val index = program.getIndex(node)
							?: throw IllegalStateException(node.projectName)

					val source = availableMyBlocks[node.projectId]?.copySubtrees()?.get(0)
							?: throw IllegalStateException(node.projectName)
					val ap = program.getPath(node) as? Block ?: program
					program.moveInstruction(source, ap, index[0], index[1])
					program.setCount(node, 1)
				}

			}
		}
		rebuildIndex()
	}

	private fun buildIndex(): Map<TreeNode, IntArray> {
		val map = mutableMapOf<TreeNode, IntArray>()
		forEachNode { index, node -> map[node] = index }
		return map
	}

	/**
	 * The first pair's depth is how many next links to follow; the remaining pairs choose a child
	 * field and repeat, returning null on any dead end.
	 */
	private fun findNode(node: TreeNode?, index: IntArray): TreeNode? {
		if (node == null) return null              // Should never happen for valid entrypoint.

		// Zeroth element in index indicates subtree index, first index is instruction depth in subtree
		var currentNode: TreeNode = node
		for (i in 0 until index[1]) {
			currentNode = if (currentNode is Instruction) {
				currentNode.next ?: return null
			} else return null
		}

		val nextIndex = index.copyOfRange(2, index.size)

		if (nextIndex.isEmpty()) return currentNode
		if (currentNode.getChildNodes().isEmpty()) return null

		return findNode(currentNode.getChildNodes()[nextIndex[0]], nextIndex)
	}

	private fun walkNodes(
			node: TreeNode?,
			index: IntArray,
			action: ((index: IntArray, node: TreeNode) -> Unit)) {

		if (node == null)
			return
		action(index, node)

		// Each child gets the parent's path plus (field, 0), with the field counting up per child.
		val parentIndex = mutableListOf(0, 0)
		node.getChildNodes().forEach {
			walkNodes(it, index + parentIndex, action)
			parentIndex[0]++                       // First element of index is field, second is depth
		}

		if (node is Instruction)
			node.next?.let {
				val nextIndex = index.clone()
				// A following instruction bumps the last depth, so [0, 1] becomes [0, 2], and its
				// child in field 1 is [0, 2, 1, 0].
				++nextIndex[index.lastIndex]
				walkNodes(it, nextIndex, action)
			}
	}

	private fun rebuildIndex() {
		indexByNode = buildIndex()
	}

	fun getNodeAt(index: IntArray): TreeNode? {
		// Paths are made of pairs, so odd or empty sizes are rejected; the search always begins at
		// the program's first subtree.
		if (index.size % 2 != 0 || index.isEmpty())
			throw IllegalArgumentException(
					"Parameter index must be of even, non-zero size, was of size: ${index.size}.")

		return findNode(program.getSubtrees()[0], index)
	}

	fun getParentOf(node: TreeNode): TreeNode? {
		rebuildIndex()

		return getParentAt(indexByNode[node] ?: return null)
	}

	fun getParentAt(index: IntArray): TreeNode? {
		// A single pair addresses a top-level instruction, whose parent is the program itself;
		// longer paths drop their last pair.
		if (index.size <= 2) return program
		return getNodeAt(index.copyOf(index.size - 2))
	}

	fun getRootValue(): Expression? = program.expression

	fun getIndexOf(node: TreeNode): IntArray? {
		rebuildIndex()
		return indexByNode[node]
	}

	fun getInstructions() = program.getSubtrees()

	fun forEachNode(action: (IntArray, TreeNode) -> Unit) {
		walkNodes(program.getSubtrees()[0], intArrayOf(0, 0), action)
	}

	private object EntryFormatter {
		fun formatEntry(entry: Map.Entry<TreeNode, IntArray>): CharSequence =
				"${entry.value.joinToString()}: ${entry.key}"
	}

	override fun toString(): String {
		rebuildIndex()
		return indexByNode.entries.joinToString("\n",
				transform = EntryFormatter::formatEntry)
	}
}
