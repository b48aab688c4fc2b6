/*
 * Keeps a flat, mutable list of BlockBase rows built from the program's first subtree, shows it in
 * a RecyclerView, and turns drag gestures into edits of both that list and the BlockProgram. A
 * drag begins with onAddDragStarted or onMoveDragStarted, which store the dragged rows in
 * pendingParts and insert a placeholder row. onDragMoved then shifts the placeholder, onAddDropped
 * or onMoveDropped picks the action, and onDragFinished applies it through releaseItem and removes
 * the placeholder. onAttachedToRecyclerView must run before any selection or drag call, since it
 * creates the lateinit controllers. Changes are announced through enabledSubject and
 * positionSubject.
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
import app.blocks.BlockProgram
import app.blocks.Instruction
import app.cyrorex.DragHandler
import app.cyrorex.DragInitializer
import app.cyrorex.ManipulationDetector
import app.editor.views.CodeBlockView
import app.recycler.selection.RecyclerRectCalculator
import app.recycler.selection.SelectionDetector
import app.recycler.selection.SelectionManager
import app.support.Log2.log
import app.tree.indexOfSibling
import com.daftmobile.Skribots.v2.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import ui.instruction.BackgroundViewHolder
import ui.instruction.BlockViewHolder
import ui.instruction.PuzzleViewHolder
import ui.blocks.BlockItemListener as BaseViewHolder
import ui.blocks.BlockSequence as ItemsModel
import ui.blocks.BlockSpacingDecoration as InstructionItemDecoration
import ui.blocks.InstructionBuilder as InstructionFactory
import ui.blocks.InstructionExtractor as ItemPartsHelper

class InstructionListAdapter(
        private val program: BlockProgram,
        resources: Resources,
        private val manipulationDetector: ManipulationDetector,
        private val dragInitializer: DragInitializer,
        private val selectionDetector: SelectionDetector
) : BaseBlockAdapter() {


    /**
     * Created in onAttachedToRecyclerView; reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectionController: SelectionManager
    /**
     * Also created only in onAttachedToRecyclerView.
     */
    private lateinit var dragController: DragHandler
    /**
     * The placeholder row present in items during a drag. Its index is looked up with indexOf each
     * time rather than stored, so it follows every list edit.
     */
    private var draggedItem: BlockBase? = null
    /**
     * Rows being added or moved; they stay out of items until releaseItem splices them in at the
     * drop position.
     */
    private var pendingParts: List<BlockBase>? = null
    private val items: MutableList<BlockBase> =
            InstructionFactory.buildInstructions(program.subtrees[0])
    /**
     * Rebuilt in onProgramUpdated and handed to blockLayout through setItemsHelper, so the
     * decoration and the drop lookups read the same model.
     */
    private var itemModel = ItemsModel(items)
    /**
     * Exposed by getDirtyStream. It receives true only in onProgramUpdated, and false after
     * commits, refreshes, resets and releases.
     */
    private val enabledSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Exposed as insertIndexStream; it receives the drop position each time pending parts are
     * spliced into items.
     */
    private val positionSubject: PublishSubject<Int> = PublishSubject.create()
    private val blockLayout: InstructionItemDecoration
    /**
     * Set by the drop callbacks, read once in onDragFinished, then reset to NONE.
     */
    private var dragAction = DragAction.NONE

    private enum class DragAction {
        ADD, MOVE, NONE
    }

    init {
        // Pixel offsets truncate while getDimensionPixelSize rounds, so spacings and sizes
        // resolved from equal dp values can differ by a pixel.
        val spacingHorizontal = resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_horizontal)
        val spacingVertical = resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_vertical)
        val spacingEndBlock = resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_end_block)
        val placeholderHeight = resources.getDimensionPixelSize(R.dimen.empty_block_placeholder_height)
        val cornerRadius = resources.getDimension(R.dimen.instruction_item_corner_radius)
        val blockIndicationWidth = resources.getDimensionPixelSize(R.dimen.block_indication_width)
        val placeholderLabel = resources.getString(R.string.item_placeholder_label)
        blockLayout = InstructionItemDecoration(itemModel, spacingHorizontal, spacingVertical, spacingEndBlock, placeholderHeight, cornerRadius, blockIndicationWidth, placeholderLabel)
    }

    /**
     * The placeholder becomes draggedItem, so onDragMoved and onDragFinished find it by indexOf.
     */
    private fun insertPlaceholder(position: Int) {
        val placeholder = InstructionFactory.createPlaceholderBlock()
        draggedItem = placeholder
        items.add(position, placeholder)
        notifyItemInserted(position)
    }

    private fun createItemView(viewType: Int, parent: ViewGroup): View {
        // Layout resource IDs double as view types. The plain code block is built in code as a
        // CodeBlockView, and every other type is inflated from its layout without attaching to
        // parent.
        return if (viewType == R.layout.code_block_item) {
            CodeBlockView(parent.context)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            inflater.inflate(viewType, parent, false)
        }
    }

    private fun createViewHolder(v: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Branch and end layouts fall through to BackgroundViewHolder; only BlockViewHolder
            // gets refreshItems as a callback.
            R.layout.code_block_item -> BlockViewHolder(v as CodeBlockView, this::refreshItems)
            R.layout.code_placeholder_block_item -> PuzzleViewHolder(v)
            else -> BackgroundViewHolder(v)
        }
    }

    private fun itemViewType(item: BlockBase): Int {
        // The first matching branch wins, and any block type not listed is shown with
        // code_block_item.
        return when (item) {
            is TwoBranchBlock -> R.layout.code_branch_block_item
            is LeafBlock -> R.layout.code_end_block_item
            is PlaceholderBlock -> R.layout.code_placeholder_block_item
            else -> R.layout.code_block_item
        }
    }

    /**
     * The target block and branch come from the block enclosing the drop position, or from the
     * program's first branch at top level; the insert index is the scope size there. The moved
     * count is the last part's sibling offset from the first plus one, so an offset of 2 moves
     * three instructions.
     */
    private fun moveInstructionsInModel(insertedParts: List<BlockBase>, dropPosition: Int) {
        val blockIndication = itemModel.findEnclosingBlock(dropPosition)
        val targetBlock = blockIndication?.block ?: program
        val targetBranch = blockIndication?.subtreeIndex ?: 0
        val blockIndex = itemModel.getScopeSize(dropPosition)
        val firstInst = ItemPartsHelper.requireInstruction(insertedParts.first())
        val lastInst = ItemPartsHelper.requireInstruction(insertedParts.last())
        val lastIndex = firstInst.indexOfSibling(lastInst)
        val firstToLastIndexDiff = lastIndex + 1
        program.moveInstructionCounted(firstInst, targetBlock, targetBranch, blockIndex, firstToLastIndexDiff)
        log(this, program)
    }

    private fun clearSelection() {
        selectionController.clearHighlight()
    }

    /**
     * Uses the same count rule as moveInstructionsInModel: an offset of 2 between the first and
     * last part stores a count of 3 on the first instruction.
     */
    private fun updateBlockIndex(insertedParts: List<BlockBase>) {
        val firstInst = ItemPartsHelper.requireInstruction(insertedParts.first())
        val lastInst = ItemPartsHelper.requireInstruction(insertedParts.last())
        val lastIndex = firstInst.indexOfSibling(lastInst)
        val blockIndex = lastIndex + 1
        program.setCount(firstInst, blockIndex)
        log(this, program)
    }

    /**
     * Does nothing when no parts are pending; otherwise it stores the count and emits false.
     */
    private fun commitPending() {
        pendingParts?.let {
            updateBlockIndex(it)
            emitEnabled(false)
            log(this, program)
        }
    }

    private fun emitEnabled(enabled: Boolean) {
        enabledSubject.onNext(enabled)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // One rect calculator is shared by the selection manager and SelectionDecoration, which
        // uses it as its SelectionProvider.
        val selectionRectCalculator = RecyclerRectCalculator(recyclerView)
        selectionController = SelectionManager(selectionRectCalculator, itemModel, selectionDetector)
        dragController = DragHandler(selectionController, dragInitializer, itemModel,
                manipulationDetector)
        // blockLayout is added before the selection decoration, so the selection overlay is drawn
        // over it.
        recyclerView.addItemDecoration(blockLayout)
        println("ITEMS:" + items)
        recyclerView.addItemDecoration(SelectionDecoration(selectionRectCalculator, recyclerView.resources))
    }

    override val insertIndexStream: Observable<Int>
        get() = positionSubject

    override fun getDirtyStream(): Observable<Boolean> {
        return enabledSubject
    }

    override fun onConfirm() {
        commitPending()
        selectionController.highlightSelection()
    }

    override fun onCancel() {
        commitPending()
        selectionController.reset()
    }

    override fun refreshItems() {
        notifyDataSetChanged()
        emitEnabled(false)
    }

    override fun onReset() {
        program.reset()
        items.clear()
        emitEnabled(false)
        notifyDataSetChanged()
    }

    /**
     * Replaces the first subtree and refills items in place, so the list object is kept, then
     * points the decoration at a fresh model. This is the only path that emits true.
     */
    override fun onProgramUpdated(program: Instruction?) {
        this.program.setFirstSubtree(program)
        items.clear()
        items.addAll(InstructionFactory.buildInstructions(this.program.subtrees[0]))
        itemModel = ItemsModel(items)
        blockLayout.setItemsHelper(itemModel)
        emitEnabled(true)
        notifyDataSetChanged()
    }

    /**
     * Only the first part is passed to moveInstruction, with no count, unlike
     * moveInstructionsInModel. releaseItem calls this before splicing, so position is resolved
     * while the placeholder is still in items.
     */
    override fun insertInstructionsInModel(items: List<BlockBase>, position: Int) {
        val blockIndication = itemModel.findEnclosingBlock(position)
        val targetBlock = blockIndication?.block ?: program
        val targetBranch = blockIndication?.subtreeIndex ?: 0
        val blockIndex = itemModel.getScopeSize(position)
        val firstInst = ItemPartsHelper.requireInstruction(items.first())
        program.moveInstruction(firstInst, targetBlock, targetBranch, blockIndex)
        log(this, program)
    }

    /**
     * The model action runs before the parts are inserted, so its lookups see the placeholder at
     * position and none of the dragged rows. With no pending parts, nothing is inserted or
     * emitted.
     */
    override fun releaseItem(position: Int, action: (List<BlockBase>, Int) -> Unit) {
        log(this, "item $position released")
        selectionController.reset()
        pendingParts?.let { parts ->
            action(parts, position)
            items.addAll(position, parts)
            notifyItemRangeInserted(position, parts.size)
            positionSubject.onNext(position)
            emitEnabled(false)
        }
    }

    override fun setPendingParts(parts: List<BlockBase>?){
        pendingParts = parts
    }

    override fun onMoveDropped(position: Int) {
        dragAction = DragAction.MOVE
    }

    override fun onDragFinished() {
        // This is the placeholder's slot; the dropped parts go in here and push the placeholder
        // after them.
        val index = items.indexOf(draggedItem)
        when(dragAction){
            DragAction.ADD -> releaseItem(index, this::insertInstructionsInModel)
            DragAction.MOVE -> releaseItem(index, this::moveInstructionsInModel)
            else -> {}
        }
        // Looked up again because releaseItem may have inserted parts ahead of the placeholder:
        // one at 3 followed by two inserted parts ends up at 5.
        val removalIndex = items.indexOf(draggedItem)
        items.removeAt(removalIndex)
        notifyItemRemoved(removalIndex)
        // The row above the removed placeholder is rebound because its neighbour changed.
        if (removalIndex > 0) {
            notifyItemChanged(removalIndex - 1)
        }
        // Clearing these three values ends the drag; the next drag needs a new start call.
        draggedItem = null
        pendingParts = null
        dragAction = DragAction.NONE
    }

    override fun onAddDragStarted(itemParts: List<BlockBase>) {
        pendingParts = itemParts
        clearSelection()
        // An added block starts as a placeholder at the end of the list.
        insertPlaceholder(items.size)
    }

    override fun onDragMoved(position: Int) {
        val from = items.indexOf(draggedItem)
        // Positions past the end clamp to the last row, so with 5 rows position 9 becomes 4. from
        // is -1 when there is no placeholder, and then nothing moves.
        val to = Math.min(position, items.lastIndex)
        if (from != to && from != -1) {
            log(this, "onMove from $from to $to")
            items.moveItem(from, to)
            notifyDataSetChanged()
        }
    }

    override fun onAddDropped(position: Int) {
        dragAction = DragAction.ADD
    }

    override fun onMoveDragStarted(movedItems: List<BlockBase>) {
        // Taken before removal, so the placeholder lands where the moved rows began. The range
        // notification treats those rows as contiguous from that index.
        val removalIndex = items.indexOf(movedItems.first())
        pendingParts = movedItems
        items.removeAll(movedItems)
        notifyItemRangeRemoved(removalIndex, movedItems.size)
        clearSelection()
        insertPlaceholder(removalIndex)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemViewType(items[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders that don't implement BaseViewHolder receive no item when bound.
        if (holder is BaseViewHolder) {
            holder.onItemClick(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = createItemView(viewType, parent)
        // Elevation is set on every created view before a holder wraps it.
        ViewCompat.setElevation(itemView, parent.context.resources.getDimension(R.dimen.instruction_elevation))
        return createViewHolder(itemView, viewType)
    }
}
