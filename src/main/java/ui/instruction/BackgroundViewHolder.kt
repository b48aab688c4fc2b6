/*
 * Row holder that replaces its whole item view's background with the block's corner-shaped
 * background each time onItemClick delivers a block.
 */
package ui.instruction

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import ui.blocks.BlockItemListener

class BackgroundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), BlockItemListener {

    private fun bindBackground(item: BlockBase) {
        InstructionItemStyler.applyBackground(itemView, item)
    }

    override fun onItemClick(item: BlockBase) {
        bindBackground(item)
    }
}
