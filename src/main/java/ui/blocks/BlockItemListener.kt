/*
 * Callback for reacting when a block item is clicked, receiving that block.
 */
package ui.blocks

import app.block.ui.BlockBase

interface BlockItemListener {
    fun onItemClick(item: BlockBase)
}
