/*
 * Treats every node except a Variable as a nonzero constant.
 */
package app.exporter

import app.blocks.InputNode
import app.blocks.TreeNode
import app.blocks.Variable

fun TreeNode.isNotZeroConstant(): Boolean = when (this) {
    is Variable -> false
    is InputNode -> true
    else -> true
}
