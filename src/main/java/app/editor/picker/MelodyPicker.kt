package app.editor.picker

import app.blocks.viewmodel.MelodyViewModel
import app.picker.MelodyItem
import app.support.OverridableLazy

interface MelodyPicker : ItemSelector<MelodyItem> {

    /**
     * The companion provides the shared picker; MelodyChooser is its default factory.
     */
    companion object : OverridableLazy<MelodyPicker>(::MelodyChooser)

    fun bindViewModel(viewModel: MelodyViewModel)
}
