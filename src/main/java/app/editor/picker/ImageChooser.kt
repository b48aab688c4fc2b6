/*
 * Lets the user pick one image from a fixed list for an image block and writes the choice to the
 * bound ImageViewModel. The items are built once from ImageViewModel.images and shared by every
 * instance. bindViewModel must run before applyResult, because applyResult reads the lateinit
 * model. bindViewModel also preselects the item whose image name matches the model's current
 * image.
 */
package app.editor.picker

import app.blocks.ImageNode
import app.blocks.viewmodel.ImageViewModel
import app.picker.ImageItem
import com.daftmobile.Skribots.v2.R

class ImageChooser : ImagePicker {

    override fun getType() = ItemSelector.ItemType.IMAGE

    override val spanCount
        get() = 3

    override fun getItems(): List<ImageItem> = imageItems

    private var selectedItem: ImageItem? = null

    override fun getSelectedItem() = selectedItem

    override fun setSelectedItem(item: ImageItem) {
        selectedItem = item
    }

    override fun getTitleResId() = R.string.change_image_title

    private lateinit var imageViewModel: ImageViewModel

    override fun applyResult() {
        // With no selection the elvis returns early, so setImage is skipped and the model keeps
        // its image.
        imageViewModel.setImage(selectedItem?.image ?: return)
    }

    override fun bindViewModel(viewModel: ImageViewModel) {
        imageViewModel = viewModel
        selectedItem = imageItems.firstOrNull { item ->
            item.image.name == viewModel.image.name
        }
    }

    companion object {

        private val imageItems = ImageViewModel.images.mapIndexed { index: Int, description: ImageNode ->
            ImageItem(index, description)
        }
    }
}
