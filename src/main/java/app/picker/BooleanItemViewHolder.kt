/*
 * Binds a ChangeItem to a change_screen_item row, showing its title, an optional subtitle and the
 * selection state. The companion factory creates each holder, and bind then runs once per item.
 * Each bind replaces the text, visibility and touch handler, so nothing from an item bound earlier
 * is kept. Touches go to a gesture handler with two actions: one calls the adapter's click
 * callback with the item, and the other opens an InfoDialog built from the item's getInfo().
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ids.ViewIds
import app.support.DialogClickListeners
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

class BooleanItemViewHolder(
        itemView: View) : ItemViewHolder<ChangeItem>(itemView) {
    companion object {
        private val FACTORY = object : SingleSelectAdapter.ViewHolderFactory<ChangeItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ChangeItem> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.change_screen_item, parent, false)
                return BooleanItemViewHolder(view)
            }
        }

        fun getFactory(): SingleSelectAdapter.ViewHolderFactory<ChangeItem> {
            return FACTORY
        }
    }

    private lateinit var doubleTapDetector: TouchListener

    private val titleView = itemView.findViewById<TextView>(ViewIds.itemTitle)
    private val subtitleView = itemView.findViewById<TextView>(ViewIds.itemSubtitle)

    /**
     * Titles exactly equal to "True" or "False" are shown from string resources; any other title
     * is shown as given.
     */
    private val labelMap = mapOf(
            "True" to R.string.True,
            "False" to R.string.False)

    override fun bind(item: ChangeItem, onItemClickListener: (ChangeItem) -> Unit, isItemSelected: Boolean) {
        if (labelMap.containsKey(item.title)) {
            titleView.setText(labelMap[item.title] ?: R.string.empty)
        } else {
            titleView.setText(item.title)
        }
        // R.string.empty means there is no subtitle, so the view is cleared and hidden rather than
        // left with an earlier item's text.
        if (item.subtitleRes != R.string.empty) {
            subtitleView.setText(item.subtitleRes)
            DialogClickListeners.makeVisible(subtitleView)
        } else {
            subtitleView.text = ""
            subtitleView.visibility = View.GONE
        }
        itemView.isSelected = isItemSelected
        // The handler is rebuilt on each bind so that its callbacks capture this item.
        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(itemView.context, { onItemClickListener(item) }, { InfoDialog(itemView.context, item.getInfo()).show() })
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }
}
