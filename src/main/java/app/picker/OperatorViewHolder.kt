/*
 * Shows an OperatorItem as a tinted icon: bind sets the icon drawable, flags selection on the row
 * and tints the icon with the primary colour when selected or white otherwise. A new touch
 * listener is installed on each bind, wiring one callback to the adapter's click listener and one
 * to an InfoDialog with the item's deviceInfo. SingleSelectAdapter obtains holders from the
 * companion's shared Factory, which inflates change_operator_item.
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

internal class OperatorViewHolder(itemView: View): ItemViewHolder<OperatorItem>(itemView) {

    private val icon: AppCompatImageView = itemView.findViewById(ViewIds.OperatorIcon)
    /**
     * Both tint colours are resolved once per holder and reused across binds instead of being
     * looked up each time.
     */
    private val selectedColor = ContextCompat.getColor(itemView.context, R.color.colorPrimary)
    private val unselectedColor = ContextCompat.getColor(itemView.context, android.R.color.white)
    private lateinit var doubleTapDetector: TouchListener

    override fun bind(item: OperatorItem, onItemClickListener: (OperatorItem) -> Unit, selected: Boolean) {
        icon.setImageResource(item.iconRes)
        itemView.isSelected = selected
        icon.setColorFilter(if (selected) selectedColor else unselectedColor)

        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener(item) },
                { InfoDialog(itemView.context, item.deviceInfo).show() }
        )
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }

    companion object {
        private val factory = object : SingleSelectAdapter.ViewHolderFactory<OperatorItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<OperatorItem> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.change_operator_item, parent, false)
                return OperatorViewHolder(view)
            }
        }

        val Factory: SingleSelectAdapter.ViewHolderFactory<OperatorItem>
            get() = factory
    }
}
