/*
 * Shows a ButtonModeItem in the change_screen_item layout and binds only the title view. The
 * companion factory creates the holders. bind looks up the mode's label and sets the selection. It
 * also installs a gesture handler whose two actions either call the click callback with the item
 * or open an InfoDialog built from getInfo().
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ids.ViewIds
import app.support.TextSource
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

class ButtonModeViewHolder(
        itemView: View): ItemViewHolder<ButtonModeItem>(itemView) {
    companion object {
        private val FACTORY = object : SingleSelectAdapter.ViewHolderFactory<ButtonModeItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ButtonModeItem> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.change_screen_item, parent, false)
                return ButtonModeViewHolder(view)
            }
        }

        fun getFactory(): SingleSelectAdapter.ViewHolderFactory<ButtonModeItem> {
            return FACTORY
        }
    }

    private lateinit var doubleTapDetector: TouchListener

    private val titleView = itemView.findViewById<TextView>(ViewIds.itemTitle)


    override fun bind(item: ButtonModeItem,
                      onItemClickListener: (ButtonModeItem) -> Unit,
                      isItemSelected: Boolean) {
        val context = itemView.context
        // Modes are 1-based while the array is 0-based, so mode 1 shows the first entry of
        // button_action_modes and mode 3 shows the third.
        titleView.text = TextSource.factory.arrayItem(R.array.button_action_modes, item.buttonMode.mode - 1).resolve(context)
        itemView.isSelected = isItemSelected
        // The handler is rebuilt on each bind so its callbacks capture the item now shown.
        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(context, { onItemClickListener(item) }, { InfoDialog(itemView.context, item.getInfo()).show() })
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }


}
