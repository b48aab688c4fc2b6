/*
 * Row holder for puzzle items: onItemClick gives the content view the block's corner-shaped
 * background and tints the puzzle image with the block's color resource.
 */
package ui.instruction

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.res.ids.ViewIds
import ui.blocks.BlockItemListener

class PuzzleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), BlockItemListener {

    private fun bindPuzzle(item: BlockBase) {
        itemView.findViewById<View>(ViewIds.puzzle_main_content).apply {
            InstructionItemStyler.applyBackground(this, item)
        }
        itemView.findViewById<AppCompatImageView>(ViewIds.puzzle_view).apply {
            InstructionItemStyler.tintIcon(this, item)
        }
    }

    override fun onItemClick(item: BlockBase) {
        bindPuzzle(item)
    }
}
