/*
 * Shows a MelodyItem as a song row, with the melody's name as the title; selection is marked on
 * the row and by dropping the icon to alpha 0.3. Each bind swaps in a new touch listener whose two
 * callbacks either forward the bound item to the click listener or open an InfoDialog for its
 * deviceInfo. The companion exposes one shared Factory that inflates song_item for
 * SingleSelectAdapter.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

internal class SongViewHolder(itemView: View): ItemViewHolder<MelodyItem>(itemView) {

    private val titleText: AppCompatTextView = itemView.findViewById(ViewIds.SongTitle)
    private val icon: AppCompatImageView = itemView.findViewById(ViewIds.SongIcon)
    private lateinit var doubleTapDetector: TouchListener

    override fun bind(item: MelodyItem, onItemClickListener: (MelodyItem) -> Unit, selected: Boolean) {
        titleText.text = item.melody.name
        itemView.isSelected = selected
        // Alpha is set on every bind, not only when selected, so a recycled holder goes back to
        // full opacity.
        icon.alpha = if (selected) 0.3f else 1.0f

        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener(item) },
                { InfoDialog(itemView.context, item.deviceInfo).show() }
        )
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }

    companion object {
        private val factory = object : SingleSelectAdapter.ViewHolderFactory<MelodyItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<MelodyItem> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent, false)
                return SongViewHolder(view)
            }
        }

        val Factory: SingleSelectAdapter.ViewHolderFactory<MelodyItem>
            get() = factory
    }
}
