package app.editor.picker

import app.blocks.Note
import app.blocks.viewmodel.NoteViewModel
import app.picker.NoteItem
import com.daftmobile.Skribots.v2.R

class NoteChooser : NotePicker {

    override val type = ItemSelector.ItemType.NOTE

    override val spanCount
        get() = 3

    override val items: List<NoteItem>
        get() = noteItems

    override var selectedItem: NoteItem? = null

    override val titleResId
        get() = R.string.change_note_title

    private lateinit var noteViewModel: NoteViewModel

    override fun applyResult() {
        noteViewModel.note = selectedItem?.note ?: return
    }

    override fun bindViewModel(viewModel: NoteViewModel) {
        noteViewModel = viewModel
        // Notes are matched by id; with no match the selection is null and applyResult keeps the
        // current note.
        selectedItem = noteItems.firstOrNull { item ->
            item.note.id == viewModel.note.id
        }
    }

    companion object {

        /**
         * Each item's index is its position in NoteViewModel.note, computed once for all
         * instances.
         */
        private val noteItems = NoteViewModel.note.mapIndexed { index: Int, note: Note ->
            NoteItem(index, note)
        }
    }
}
