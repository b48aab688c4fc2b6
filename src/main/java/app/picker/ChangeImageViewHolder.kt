/*
 * Shows one ImageItem in a single-select list: bind draws the item's image into a HexImageView,
 * marks the row selected through View.isSelected and installs a fresh touch listener. The gesture
 * handler gets two callbacks, one passing the item to the adapter's click listener and one opening
 * an InfoDialog with the item's deviceInfo. SingleSelectAdapter creates holders through the shared
 * Factory, which inflates change_image_item.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.HexImageView
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

internal class ChangeImageViewHolder(itemView: View): ItemViewHolder<ImageItem>(itemView) {

    private val imageView: HexImageView = itemView.findViewById(ViewIds.ImageView)
    private lateinit var doubleTapDetector: TouchListener

    override fun bind(item: ImageItem, onItemClickListener: (ImageItem) -> Unit, selected: Boolean) {
        imageView.setImage(item.image)
        itemView.isSelected = selected

        // The handler is rebuilt on every bind so that a recycled holder's callbacks capture the
        // current item, not the one it showed before.
        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener(item) },
                { InfoDialog(itemView.context, item.deviceInfo).show() }
        )
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }

    companion object {
        private val factory = object : SingleSelectAdapter.ViewHolderFactory<ImageItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ImageItem> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.change_image_item, parent, false)
                return ChangeImageViewHolder(view)
            }
        }

        val Factory: SingleSelectAdapter.ViewHolderFactory<ImageItem>
            get() = factory
    }
}
