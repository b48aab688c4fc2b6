package ui.blocks

import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.blocks.Instruction
import io.reactivex.Observable

/**
 * The program list of the editor (the normal and the IRQ program): it takes the drags of the
 * program list (DragListener), of the delete bin (AdapterDragListener) and of copies
 * (RecyclerDragInitializer), and reports where blocks were inserted and when the program changed.
 */
abstract class BaseBlockAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragListener.DragCallbacks {

    /**
     * The positions where released blocks were inserted.
     */
    abstract val insertIndexStream: Observable<Int>

    /**
     * Emits on every change of the program; true when the whole program was replaced (undo, redo).
     */
    abstract fun getDirtyStream(): Observable<Boolean>

    /**
     * Drops the dragged blocks from the program and keeps the selection.
     */
    abstract fun onConfirm()

    /**
     * Drops the dragged blocks from the program and clears the selection.
     */
    abstract fun onCancel()

    abstract fun refreshItems()

    abstract fun onReset()

    abstract fun onProgramUpdated(instruction: Instruction?)

    abstract fun setPendingParts(parts: List<BlockBase>?)

    abstract fun insertInstructionsInModel(items: List<BlockBase>, position: Int)

    protected abstract fun releaseItem(position: Int, action: (List<BlockBase>, Int) -> Unit)

    /**
     * Inserts the pending parts at position, action putting them into the program first.
     */
    fun insertWith(position: Int, action: (List<BlockBase>, Int) -> Unit) = releaseItem(position, action)

    /**
     * A new block dropped on the delete bin: nothing was inserted, nothing to remove.
     */
    fun onAddDragged() = onConfirm()

    /**
     * Blocks of the program dropped on the delete bin: they leave the program.
     */
    fun onMoveDragged() = onCancel()

    /**
     * An expression dropped on the delete bin was removed from its slot: redraw.
     */
    fun onPayloadDropped() = refreshItems()
}
