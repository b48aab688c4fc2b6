/*
 * Binds a ChangeItem as a button row, where the title is shown as text and also picks the tint of
 * the button icon. The companion factory inflates change_button_item and creates the holder. bind
 * sets the text, the selection, the tint and the icon alpha. It also installs a gesture handler
 * whose two actions either call the click callback or open an InfoDialog built from getInfo().
 */
package app.picker

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

class ButtonColorViewHolder(
        itemView: View): ItemViewHolder<ChangeItem>(itemView) {
    companion object {
        private val FACTORY = object : SingleSelectAdapter.ViewHolderFactory<ChangeItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ChangeItem> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.change_button_item, parent, false)
                return ButtonColorViewHolder(view)
            }
        }

        fun getFactory(): SingleSelectAdapter.ViewHolderFactory<ChangeItem> {
            return FACTORY
        }
    }

    private lateinit var doubleTapDetector: TouchListener

    private val titleView = itemView.findViewById<TextView>(ViewIds.buttonName)
    private val colorIconView = itemView.findViewById<AppCompatImageView>(ViewIds.buttonIcon)

    // The title holds the 1-based button number used to pick its color
    private fun resolveColor(context: Context, changeItem: ChangeItem): Int {
        val buttonColors = context.resources.getIntArray(R.array.button_colors)
        val buttonModeInt = changeItem.title.toIntOrNull()
        // Take a four-entry button_colors array: title "2" gives buttonColors[1], while "0", "5",
        // "-1" or "A" give Color.BLACK. toIntOrNull returns null for non-numbers, and the range
        // check keeps the index inside the array.
        return if (buttonModeInt == null || buttonModeInt <= 0 || buttonModeInt > buttonColors.size) {
            Color.BLACK
        } else {
            buttonColors[buttonModeInt - 1]
        }
    }

    override fun bind(item: ChangeItem,
                      onItemClickListener: (ChangeItem) -> Unit,
                      isItemSelected: Boolean) {
        titleView.text = item.title
        itemView.isSelected = isItemSelected
        val context = itemView.context
        colorIconView.setColorFilter(resolveColor(context, item))
        // A selected row's icon is dimmed to 75% opacity, and an unselected one is fully opaque.
        colorIconView.alpha = if (isItemSelected) 0.75f else 1.0f
        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(context, { onItemClickListener(item) }, { InfoDialog(itemView.context, item.getInfo()).show() })
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }
}
