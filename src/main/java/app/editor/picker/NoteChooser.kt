/*
 * Lets the user pick a note from the fixed NoteViewModel.notes list, with a spanCount of 3, and
 * writes the choice to the bound NoteViewModel. bindViewModel stores the model and preselects the
 * item with the same note id. It must run before applyResult, which reads the lateinit model and
 * skips setNote when nothing is selected.
 */
package app.editor.picker

import app.blocks.NoteNode
import app.blocks.viewmodel.NoteViewModel
import app.picker.NoteItem
import com.daftmobile.Skribots.v2.R

class NoteChooser : NotePicker {

    override fun getType() = ItemSelector.ItemType.NOTE

    override val spanCount
        get() = 3

    override fun getItems(): List<NoteItem> = noteItems

    private var selectedItem: NoteItem? = null

    override fun getSelectedItem() = selectedItem

    override fun setSelectedItem(item: NoteItem) {
        selectedItem = item
    }

    override fun getTitleResId() = R.string.change_note_title

    private lateinit var noteViewModel: NoteViewModel

    override fun applyResult() {
        noteViewModel.setNote(selectedItem?.note ?: return)
    }

    override fun bindViewModel(viewModel: NoteViewModel) {
        noteViewModel = viewModel
        // If no item has the model's note id, the selection becomes null and applyResult changes
        // nothing until setSelectedItem is called.
        selectedItem = noteItems.firstOrNull { item ->
            item.note.id == viewModel.note.id
        }
    }

    companion object {

        /**
         * Each item's index is its position in NoteViewModel.notes, computed once for all
         * instances.
         */
        private val noteItems = NoteViewModel.notes.mapIndexed { index: Int, note: NoteNode ->
            NoteItem(index, note)
        }
    }
}
