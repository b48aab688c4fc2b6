package app.blockmenu

import app.blocks.TreeNode
import app.support.IconSource
import app.support.TextSource

/**
 * One block on the shelf: its label, its icon, and the builder of a fresh node for each drag.
 */
class BlockMenuItem(val text: TextSource, val icon: IconSource, val generateNode: () -> TreeNode)
