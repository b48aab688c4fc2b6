/*
 * Note selector contract with model binding; its companion gives OverridableLazy NoteChooser's
 * constructor.
 */
package app.editor.picker

import app.blocks.viewmodel.NoteViewModel
import app.picker.NoteItem
import app.support.OverridableLazy

interface NotePicker : ItemSelector<NoteItem> {

    companion object : OverridableLazy<NotePicker>(::NoteChooser)

    fun bindViewModel(viewModel: NoteViewModel)
}
