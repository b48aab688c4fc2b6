/*
 * Shows a flat list of blocks in a RecyclerView, one row per block, and supplies the spacing
 * decoration for them. The row's view type is the layout resource id chosen for each block. That
 * id drives both `createView` and `createViewHolder`: the two plain block layouts are built as
 * custom views in code, and every other layout is inflated. Binding only reaches holders that
 * implement `BlockItemListener`. The decoration is built once per adapter but appears only after
 * `attachDecoration` is called with the target RecyclerView.
 */
package ui.blocks

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.block.ui.LeafBlock
import app.block.ui.PlaceholderBlock
import app.block.ui.TwoBranchBlock
import app.editor.views.CodeBlockShadowView
import app.editor.views.CodeBlockView
import com.daftmobile.Skribots.v2.R
import ui.instruction.BackgroundViewHolder
import ui.instruction.BlockViewHolder

class InstructionAdapter(
    private val items: List<BlockBase>, resources: Resources, private val isShadow: Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Wraps the same list the adapter displays and is handed to the decoration together with the
     * spacing, corner, width and label resources below.
     */
    private val itemsWrapper = BlockSequence(items)
    private val decoration = resources.run {
        BlockSpacingDecoration(
            itemsWrapper,
            getDimensionPixelOffset(R.dimen.instruction_items_spacing_horizontal),
            getDimensionPixelOffset(R.dimen.instruction_items_spacing_vertical),
            getDimensionPixelOffset(R.dimen.instruction_items_spacing_end_block),
            getDimensionPixelSize(R.dimen.empty_block_placeholder_height),
            getDimension(R.dimen.instruction_item_corner_radius),
            getDimensionPixelSize(R.dimen.block_indication_width),
            getString(R.string.item_placeholder_label),
            true
        )
    }

    /**
     * Every created view gets the same elevation before it is wrapped, whether it was built in
     * code or inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createView(viewType, parent).also {
        ViewCompat.setElevation(it, parent.context.resources.getDimension(R.dimen.instruction_elevation))
    }.let { createViewHolder(it, viewType) }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Holders that are not `BlockItemListener` have nothing bound, so their look comes only
        // from the layout picked by view type.
        if (holder !is BlockItemListener) {
            return
        }
        // `onItemClick` acts as the bind step here and receives the block at this adapter
        // position.
        holder.onItemClick(items[i])
    }

    override fun getItemCount(): Int = items.size

    /**
     * The layout id itself serves as the view type, so the `when` branches in `createView` and
     * `createViewHolder` compare against these same values.
     */
    override fun getItemViewType(position: Int): Int = getLayoutForItem(items[position])

    /**
     * Layouts other than the two block rows are inflated with `parent` for layout params but are
     * not attached, which RecyclerView requires.
     */
    private fun createView(viewType: Int, parent: ViewGroup) = when (viewType) {
        R.layout.code_block_item -> CodeBlockView(parent.context)
        R.layout.code_block_shadow_item -> CodeBlockShadowView(parent.context)
        else -> LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    }

    private fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // `notifyDataSetChanged` is passed in so the holder can ask for a full rebind of every
        // row.
        R.layout.code_block_item -> BlockViewHolder(view as CodeBlockView, this::notifyDataSetChanged)
        R.layout.code_block_shadow_item -> BlockViewHolder(view as CodeBlockShadowView, this::notifyDataSetChanged)
        else -> BackgroundViewHolder(view)
    }

    /**
     * Type checks run before `isShadow`, so the shadow flag only affects blocks that are none of
     * these three types. For example, a `TwoBranchBlock` in a shadow adapter still gets
     * `code_branch_block_item`.
     */
    private fun getLayoutForItem(item: BlockBase) = when {
        item is TwoBranchBlock -> R.layout.code_branch_block_item
        item is LeafBlock -> R.layout.code_end_block_item
        item is PlaceholderBlock -> R.layout.code_placeholder_block_item
        isShadow -> R.layout.code_block_shadow_item
        else -> R.layout.code_block_item
    }

    fun attachDecoration(recyclerView: RecyclerView) = recyclerView.addItemDecoration(decoration)
}
