/*
 * Image selector contract that adds model binding; the companion passes ImageChooser's constructor
 * to OverridableLazy.
 */
package app.editor.picker

import app.blocks.viewmodel.ImageViewModel
import app.picker.ImageItem
import app.support.OverridableLazy

interface ImagePicker : ItemSelector<ImageItem> {

    companion object : OverridableLazy<ImagePicker>(::ImageChooser)

    fun bindViewModel(viewModel: ImageViewModel)
}
