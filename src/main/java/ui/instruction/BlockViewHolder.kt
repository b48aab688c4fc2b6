/*
 * Row holder around a CodeBlockView: onItemClick binds the given block into that view, passing on
 * the onStateChange callback given at construction.
 */
package ui.instruction

import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.editor.views.CodeBlockView
import ui.blocks.BlockItemListener

class BlockViewHolder(
    blockView: CodeBlockView,
    private val onStateChange: () -> Unit
) : RecyclerView.ViewHolder(blockView), BlockItemListener {

    private val blockView
        get() = itemView as CodeBlockView

    override fun onItemClick(item: BlockBase) {
        blockView.bind(item, onStateChange)
    }
}
