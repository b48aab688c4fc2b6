/*
 * Binds a ColorItem to a change_color_item row: a name taken from the color_names array, a preview
 * filled with the item's color, and a title color chosen to suit that color. The companion factory
 * creates the holders. bind sets all of these, along with the selection state and the preview
 * alpha. It also installs a gesture handler whose two actions either call the click callback or
 * open an InfoDialog built from getInfo().
 */
package app.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.res.ids.ViewIds
import app.support.DialogClickListeners
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

class ColorViewHolder(itemView: View) : ItemViewHolder<ColorItem>(itemView) {

    companion object {
        private val FACTORY: SingleSelectAdapter.ViewHolderFactory<ColorItem> = object : SingleSelectAdapter.ViewHolderFactory<ColorItem> {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ColorItem> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.change_color_item, parent, false)
                return ColorViewHolder(view)
            }
        }

        fun getFactory(): SingleSelectAdapter.ViewHolderFactory<ColorItem> {
            return FACTORY
        }
    }

    private lateinit var doubleTapDetector: TouchListener
    private val titleView = itemView.findViewById<TextView>(ViewIds.colorName)
    private val colorView = itemView.findViewById<View>(ViewIds.colorPreview)

    private fun applyTextColor(argb: Long) {

        // DialogClickListeners.isDarkColor decides the text color: dark item colors get the
        // theme's textColorTertiary, and all others get plain black.
        val textColor = if (DialogClickListeners.isDarkColor(argb)) {
            ContextCompat.getColor(itemView.context, R.color.textColorTertiary)
        } else {
            ContextCompat.getColor(itemView.context, android.R.color.black)
        }

        titleView.setTextColor(textColor)
    }

    override fun bind(item: ColorItem, onItemClickListener: (ColorItem) -> Unit, isItemSelected: Boolean) {
        val context = itemView.context
        // nameIndex is a 0-based index into color_names, and a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        titleView.text = context.resources.getStringArray(R.array.color_names)[item.nameIndex]
        applyTextColor(item.color)
        DialogClickListeners.applyColor(colorView, item.color)
        itemView.isSelected = isItemSelected
        // Selection shows both through itemView.isSelected and by fading the preview to 40%
        // opacity.
        colorView.alpha = if (isItemSelected) 0.4f else 1.0f
        doubleTapDetector = GestureHandlerFactory.createDoubleTapHandler(context, { onItemClickListener(item) }, { InfoDialog(itemView.context, item.getInfo()).show() })
        itemView.setOnTouchListener(doubleTapDetector::onTouch)
    }
}
