/*
 * Shows the program's first subtree as a flat list of blocks in a RecyclerView and keeps the
 * BlockProgram in step during drag-and-drop. A drag start stores the dragged blocks in
 * `pendingParts` and inserts a placeholder item, tracked as `selectedItem`. Moves reposition that
 * placeholder, and a drop only records ADD or MOVE mode. When the drag finishes, `releaseItem`
 * writes the blocks into the program and the list at the placeholder, and the placeholder is then
 * removed. `items` is shared with the sequence model and the spacing decoration, while selection
 * and drag handling exist only after `onAttachedToRecyclerView`, which must run before any
 * selection-using call. Dirty, insert-index and item-count changes are published through Rx
 * subjects.
 */
package ui.blocks

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.block.ui.EmptyBlock
import app.block.ui.IfBlock
import app.block.ui.IrqIfBlock
import app.block.ui.LeafBlock
import app.block.ui.PlaceholderBlock
import app.block.ui.TwoBranchBlock
import app.cyrorex.DragHandler
import app.cyrorex.DragInitializer
import app.cyrorex.ManipulationDetector
import app.blocks.BlockProgram
import app.blocks.Instruction
import app.editor.views.CodeBlockView
import app.recycler.selection.RecyclerRectCalculator
import app.recycler.selection.SelectionDetector
import app.recycler.selection.SelectionManager
import app.support.Log2
import app.tree.indexOfSibling
import com.daftmobile.Skribots.v2.R
import kotlin.math.max
import kotlin.math.min
import ui.instruction.BackgroundViewHolder
import ui.instruction.BlockViewHolder
import ui.instruction.ClickableViewHolder
import ui.instruction.PuzzleViewHolder
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import ui.blocks.BlockItemListener as BindableViewHolder
import ui.blocks.BlockSequence as ItemsModel
import ui.blocks.BlockSpacingDecoration as InstructionItemDecoration
import ui.blocks.InstructionExtractor as InstructionMapper

class InstructionListAdapter2(
    private val program: BlockProgram,
    resources: Resources,
    private val manipulationDetector: ManipulationDetector,
    private val dragInitializer: DragInitializer,
    private val selectionDetector: SelectionDetector,
    private val getIrqBlock: () -> List<BlockBase>,
    private val showCannotPlaceBlockMessage: () -> Unit
) : BaseBlockAdapter() {

    private enum class DragMode {
        ADD, MOVE, NONE
    }

    /**
     * Assigned only when the adapter is attached. Calls made earlier throw because the property is
     * uninitialized.
     */
    private lateinit var selectionController: SelectionManager

    private var dragController: DragHandler? = null
    /**
     * Set by the drop callbacks and consumed and reset to NONE in onDragFinished.
     */
    private var dragMode = DragMode.NONE

    /**
     * The placeholder inserted for the current drag. Its index in `items` marks where the blocks
     * will land.
     */
    private var selectedItem: BlockBase? = null
    /**
     * The blocks being dragged or released. They are cleared after a finished drag and after the
     * IRQ release.
     */
    private var pendingParts: List<BlockBase>? = null

    private val items = InstructionBuilder.buildInstructions(program.subtrees[0], true)
    private var itemsModel = ItemsModel(items)
    /**
     * A BehaviorSubject, so new subscribers first receive the latest count, starting with the
     * initial list size.
     */
    private val placeholderCount = BehaviorSubject.createDefault(items.size)
    private val dirtySubject = PublishSubject.create<Boolean>()
    private val insertIndexSubject = PublishSubject.create<Int>()

    private val itemDecoration = InstructionItemDecoration(
        itemsModel,
        resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_horizontal),
        resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_vertical),
        resources.getDimensionPixelOffset(R.dimen.instruction_items_spacing_end_block),
        resources.getDimensionPixelSize(R.dimen.empty_block_placeholder_height),
        resources.getDimension(R.dimen.instruction_item_corner_radius),
        resources.getDimensionPixelSize(R.dimen.block_indication_width),
        resources.getString(R.string.item_placeholder_label),
        false,
        resources.getDimensionPixelSize(R.dimen.irq_instruction_items_spacing_vertical)
    )

    /**
     * Used by the add-IRQ row. It inserts the blocks from getIrqBlock at the last index, for
     * example index 3 with four items and 0 with an empty list, then clears the pending blocks
     * again.
     */
    private val onMoveDone = {
        // release the IRQ block as if it had been dropped at the end of the list
        pendingParts = getIrqBlock()
        releaseItem(max(itemCount - 1, 0), this::insertInstructionsInModel)
        pendingParts = null
    }

    /**
     * When no valid position exists, the user is shown a message and no placeholder is added. The
     * row above an inserted placeholder is also rebound.
     */
    private fun placeNewItem(itemParts: List<BlockBase>, proposedIndex: Int) {
        val insertionIndex = findInsertPosition(itemParts, proposedIndex)
        if (insertionIndex != -1) {
            val toInsert = InstructionBuilder.createPlaceholderBlock()
            selectedItem = toInsert
            items.add(insertionIndex, toInsert)
            if (insertionIndex > 0) {
                notifyItemChanged(insertionIndex - 1)
            }
            notifyItemInserted(insertionIndex)
        } else {
            showCannotPlaceBlockMessage()
        }
    }

    private fun createItemView(viewType: Int, parent: ViewGroup): View {
        // Create a new view, which defines the UI of the list item
        return if (viewType == R.layout.code_block_item) {
            CodeBlockView(parent.context)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            inflater.inflate(viewType, parent, false)
        }
    }

    /**
     * The add-IRQ layout gets a clickable holder wired to onMoveDone. Plain blocks get a holder
     * that can refresh the whole list.
     */
    private fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            R.layout.add_new_irq_block -> ClickableViewHolder(view, onMoveDone)
            R.layout.code_block_item -> BlockViewHolder(
                view as CodeBlockView,
                ::refreshItems
            )
            R.layout.code_placeholder_block_item -> PuzzleViewHolder(view)
            else -> BackgroundViewHolder(view)
        }

    /**
     * Returns -1 for null or empty parts. An IrqIfBlock goes to 0 where the model allows insertion
     * at the proposed index. Other blocks where insertion is not allowed go just after the first
     * IfBlock, or nowhere if there is none. An IrqIfBlock proposed at the last row moves one row
     * up, for example to 3 with five items. Everything else keeps the proposed index.
     */
    private fun findInsertPosition(itemParts: List<BlockBase>?, proposedIndex: Int): Int {
        if (itemParts == null || itemParts.isEmpty()) {
            return -1
        }
        val canPlaceIrq = itemsModel.canInsertAt(proposedIndex)
        if (itemParts.last() is IrqIfBlock && canPlaceIrq) {
            return 0
        }
        if (itemParts.last() !is IrqIfBlock && !canPlaceIrq) {
            for (i in items.indices) {
                if (items[i] is IfBlock) {
                    return i + 1
                }
            }
            return -1
        }
        if (itemParts.last() is IrqIfBlock && proposedIndex == itemCount - 1) {
            return max(0, itemCount - 2)
        }
        return proposedIndex
    }

    /**
     * Falls back to the program itself and subtree 0 when no enclosing block exists. Only the
     * first part's instruction is moved.
     */
    override fun insertInstructionsInModel(itemParts: List<BlockBase>, proposedIndex: Int) {
        val insertionPoint = itemsModel.findEnclosingBlock(proposedIndex)
        val parent = insertionPoint?.block ?: program
        val index = insertionPoint?.subtreeIndex ?: 0
        val offset = itemsModel.getScopeSize(proposedIndex)
        val entry = InstructionMapper.requireInstruction(itemParts.first())
        program.moveInstruction(entry, parent, index, offset)
        Log2.log(this, program)
    }

    /**
     * Selection is reset on every call. Program, list and streams change only when pending blocks
     * exist: the list grows at `index` and the index is published.
     */
    override fun releaseItem(index: Int, insert: (List<BlockBase>, Int) -> Unit) {
        Log2.log(this, "item $index released")
        selectionController.reset()
        pendingParts?.let {
            insert(it, index)
            items.addAll(index, it)
            notifyItemRangeInserted(index, it.size)
            insertIndexSubject.onNext(index)
            setDirty(false)
        }
    }

    /**
     * The first matching type check picks the layout, and the layout id also serves as the view
     * type.
     */
    private fun layoutFor(item: BlockBase): Int {
        return when (item) {
            is TwoBranchBlock -> R.layout.code_branch_block_item
            is LeafBlock -> R.layout.code_end_block_item
            is PlaceholderBlock -> R.layout.code_placeholder_block_item
            is EmptyBlock -> R.layout.add_new_irq_block
            else -> R.layout.code_block_item
        }
    }

    /**
     * Unlike an insert, it moves a run of siblings. A last part two siblings after the first gives
     * a count of 3.
     */
    private fun moveInstructionsInModel(itemParts: List<BlockBase>, proposedIndex: Int) {
        val insertionPoint = itemsModel.findEnclosingBlock(proposedIndex)
        val parent = insertionPoint?.block ?: program
        val index = insertionPoint?.subtreeIndex ?: 0
        val offset = itemsModel.getScopeSize(proposedIndex)
        val entry = InstructionMapper.requireInstruction(itemParts.first())
        val last = InstructionMapper.requireInstruction(itemParts.last())
        val itemsCount = entry.indexOfSibling(last) + 1
        program.moveInstructionCounted(entry, parent, index, offset, itemsCount)
        Log2.log(this, program)
    }

    override fun setPendingParts(parts: List<BlockBase>?) {
        pendingParts = parts
    }

    private fun clearSelection() {
        selectionController.clearHighlight()
    }

    private fun updateItemCount() {
        placeholderCount.onNext(items.size)
    }

    private fun removeInstructions(itemParts: List<BlockBase>) {
        val entry = InstructionMapper.requireInstruction(itemParts.first())
        val last = InstructionMapper.requireInstruction(itemParts.last())
        val itemsCount = entry.indexOfSibling(last) + 1
        program.setCount(entry, itemsCount)
        Log2.log(this, program)
    }

    /**
     * Has no effect when nothing is pending.
     */
    private fun cancelPending() {
        pendingParts?.let {
            removeInstructions(it)
            setDirty(false)
            Log2.log(this, program)
        }
    }

    private fun setDirty(dirty: Boolean) {
        dirtySubject.onNext(dirty)
    }

    /**
     * Creates the selection and drag controllers over the current model, so selection-dependent
     * calls require attachment first.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val rectCalculator = RecyclerRectCalculator(recyclerView)
        selectionController = SelectionManager(rectCalculator, itemsModel, selectionDetector)
        dragController = DragHandler(
            selectionController,
            dragInitializer,
            itemsModel,
            manipulationDetector
        )
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.addItemDecoration(SelectionDecoration(rectCalculator, recyclerView.resources))
    }

    override val insertIndexStream: Observable<Int>
        get() = insertIndexSubject

    override fun getDirtyStream(): Observable<Boolean> {
        return dirtySubject
    }

    /**
     * Pending blocks are removed from the program before the selection is highlighted.
     */
    override fun onConfirm() {
        cancelPending()
        selectionController.highlightSelection()
    }

    override fun onCancel() {
        cancelPending()
        selectionController.reset()
    }

    override fun refreshItems() {
        notifyDataSetChanged()
        setDirty(false)
    }

    /**
     * Rebuilds `items` from the reset program, but keeps the existing sequence model.
     */
    override fun onReset() {
        program.reset()
        items.clear()
        updateItemCount()
        setDirty(false)
        notifyDataSetChanged()
        items.addAll(InstructionBuilder.buildInstructions(program.subtrees[0], true))
    }

    /**
     * Replaces the first subtree and wraps the rebuilt list in a new model, which the decoration
     * receives. Unlike other updates, this one marks the state dirty.
     */
    override fun onProgramUpdated(instruction: Instruction?) {
        program.setFirstSubtree(instruction)
        items.clear()
        items.addAll(InstructionBuilder.buildInstructions(program.subtrees[0], true))
        itemsModel = ItemsModel(items)
        itemDecoration.setItemsHelper(itemsModel)
        setDirty(true)
        notifyDataSetChanged()
    }

    /**
     * Only records the mode, because the actual move happens when the drag finishes.
     */
    override fun onMoveDropped(position: Int) {
        dragMode = DragMode.MOVE
    }

    /**
     * Returns early, leaving the mode and pending blocks unchanged, if no placeholder is in the
     * list. In NONE mode nothing is inserted and only the placeholder is removed.
     */
    override fun onDragFinished() {
        val index = items.indexOf(selectedItem)
        if (index == -1) {
            return
        }

        if (dragMode == DragMode.ADD) {
            releaseItem(index, this::insertInstructionsInModel)
        } else if (dragMode == DragMode.MOVE) {
            releaseItem(index, this::moveInstructionsInModel)
        }

        // The placeholder is looked up again because releasing inserts blocks at its old index and
        // pushes it down. For example, a placeholder at 2 with three inserted blocks ends up at 5.
        val placeholderIndex = items.indexOf(selectedItem)
        items.removeAt(placeholderIndex)
        notifyItemRemoved(placeholderIndex)

        if (placeholderIndex > 0) {
            notifyItemChanged(placeholderIndex - 1)
        }
        selectedItem = null
        pendingParts = null
        dragMode = DragMode.NONE

        updateItemCount()
    }

    override fun onAddDragStarted(itemParts: List<BlockBase>) {
        pendingParts = itemParts
        clearSelection()
        placeNewItem(itemParts, 0)
    }

    /**
     * The placeholder moves only when the position is accepted unchanged, and it is clamped to the
     * last index. For example, position 7 in a five-item list becomes 4.
     */
    override fun onDragMoved(position: Int) {
        val insertPosition = findInsertPosition(pendingParts, position)
        if (insertPosition == position) {
            val placeholderIndex = items.indexOf(selectedItem)
            // never move past the last item
            val newIndex = min(insertPosition, items.lastIndex)
            if (placeholderIndex != newIndex && placeholderIndex != -1) {
                Log2.log(this, "onMove from $placeholderIndex to $newIndex")
                items.moveItem(placeholderIndex, newIndex)
                notifyDataSetChanged()
            }
        }
    }

    override fun onAddDropped(position: Int) {
        dragMode = DragMode.ADD
    }

    /**
     * The first block's index is read before removal and serves both for the removal notice and as
     * the placeholder's proposed position. The moved blocks are assumed to sit next to each other
     * in the list.
     */
    override fun onMoveDragStarted(movedItems: List<BlockBase>) {
        val index = items.indexOf(movedItems.first())
        pendingParts = movedItems
        items.removeAll(movedItems)
        notifyItemRangeRemoved(index, movedItems.size)
        clearSelection()
        placeNewItem(movedItems, index)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return layoutFor(items[position])
    }

    /**
     * Only holders of the aliased listener type receive their item. Other holders are left
     * unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BindableViewHolder) {
            holder.onItemClick(items[position])
        }
    }

    /**
     * Every view gets the same elevation, whether it was built in code or inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemView(viewType, parent).apply {
            ViewCompat.setElevation(
                this,
                parent.context.resources.getDimension(R.dimen.instruction_elevation)
            )
        }.let { createViewHolder(it, viewType) }
    }
}
