/*
 * Renders a NoteItem as a picker row: bind colours the icon and both texts from the note's colour
 * resources, fills the title from NoteViewModel and the subtitle from the note's name, and dims
 * the container when selected. Each bind also replaces the touch listener, so its two callbacks,
 * the adapter click listener and an InfoDialog for the item's deviceInfo, refer to the bound item.
 * The companion's single Factory inflates change_note_item for SingleSelectAdapter.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.blocks.viewmodel.NoteViewModel
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

internal class NoteViewHolder(itemView: View): ItemViewHolder<NoteItem>(itemView) {

    private val titleText: TextView = itemView.findViewById(ViewIds.NoteTitle)
    private val subtitleText: TextView = itemView.findViewById(ViewIds.NoteSubtitle)
    private val icon: AppCompatImageView = itemView.findViewById(ViewIds.NoteIcon)
    private val container: ConstraintLayout = itemView.findViewById(ViewIds.NoteContainer)
    private lateinit var doubleTapDetector: TouchListener

    override fun bind(item: NoteItem, onItemClickListener: (NoteItem) -> Unit, selected: Boolean) {
        // note.textColor and note.color are colour resource ids, so they are resolved against the
        // view's context; the one text colour is shared by title and subtitle.
        val textColor = ContextCompat.getColor(itemView.context, item.note.textColor)
        icon.setColorFilter(ContextCompat.getColor(itemView.context, item.note.color))
        titleText.text = NoteViewModel.getNoteName(item.note).resolve(itemView.context)
        titleText.setTextColor(textColor)
        subtitleText.text = item.note.name
        subtitleText.setTextColor(textColor)
        itemView.isSelected = selected
        // Selected rows draw at alpha 0.5 and others at 1.0; it is set on every bind so a recycled
        // row never keeps a stale dim.
        container.alpha = if (selected) 0.5f else 1.0f

        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener(item) },
                { InfoDialog(itemView.context, item.deviceInfo).show() }
        )
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }

    companion object {
        private val factory = object : SingleSelectAdapter.ViewHolderFactory<NoteItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<NoteItem> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.change_note_item, parent, false)
                return NoteViewHolder(view)
            }
        }

        val Factory: SingleSelectAdapter.ViewHolderFactory<NoteItem>
            get() = factory
    }
}
