package app.editor.picker

import app.blocks.ImageDescription
import app.blocks.viewmodel.ImageViewModel
import app.picker.ImageItem
import com.daftmobile.Skribots.v2.R

class ImageChooser : ImagePicker {

    override val type = ItemSelector.ItemType.IMAGE

    override val spanCount
        get() = 3

    override val items: List<ImageItem>
        get() = imageItems

    override var selectedItem: ImageItem? = null

    override val titleResId
        get() = R.string.change_image_title

    private lateinit var imageViewModel: ImageViewModel

    override fun applyResult() {
        // With no selection, the elvis return skips the assignment, so the current image is kept.
        imageViewModel.image = selectedItem?.image ?: return
    }

    override fun bindViewModel(viewModel: ImageViewModel) {
        imageViewModel = viewModel
        // Items are matched by image name; with no match the selection is null and applyResult
        // changes nothing.
        selectedItem = imageItems.firstOrNull { item ->
            item.image.name == viewModel.image.name
        }
    }

    companion object {

        /**
         * Each item's index is its position in ImageViewModel.images. The list is built once and
         * shared by every instance.
         */
        private val imageItems = ImageViewModel.images.mapIndexed { index: Int, description: ImageDescription ->
            ImageItem(index, description)
        }
    }
}
