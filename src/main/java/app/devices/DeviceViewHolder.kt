/*
 * Binds a DeviceItem into the full list row layout of a single-select list, and shows a check mark
 * on the selected row. bind builds a HardwareDevice from the item to pick the name and icon,
 * applies the optional color, and sets the selected state and mark visibility. It then installs a
 * gesture handler whose callbacks select the item or open an InfoDialog with its info. The
 * companion factory inflates device_item for SingleSelectAdapter.
 */
package app.devices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.RoundedImageView
import hardware.config.HardwareDevice
import tutorial.InfoDialog
import ui.gesture.GestureHandlerFactory
import ui.gesture.TouchListener

class DeviceViewHolder(
    itemView: View
) : ItemViewHolder<DeviceItem>(itemView) {

    private val nameView = itemView.findViewById<TextView>(ViewIds.deviceName)
    private val iconView = itemView.findViewById<AppCompatImageView>(ViewIds.deviceIcon)
    private val checkView = itemView.findViewById<AppCompatImageView>(ViewIds.selectedMark)
    /**
     * Rebuilt on every bind so that the handler refers to the item currently shown by this
     * recycled row.
     */
    private lateinit var touchDetector: TouchListener

    override fun bind(item: DeviceItem, onItemClickListener: (DeviceItem) -> Unit, selected: Boolean) {
        item.run {
            val device = HardwareDevice(type, id, user_devie_name)

            // colorId is an index into HardwareDevice.colorResources(); -1 leaves the background
            // unchanged.
            if (colorId != -1)
                itemView.findViewById<RoundedImageView>(ViewIds.deviceColor)
                    .setBackgroundResource(HardwareDevice.colorResources()[colorId])

            nameView.text = device.userDeviceName
            iconView.setImageResource(device.iconResId)
            itemView.isSelected = selected
            // GONE takes the mark out of the layout when unselected; it is set on every bind
            // because recycled rows keep their previous visibility.
            checkView.visibility = if (selected) View.VISIBLE else View.GONE

            touchDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener.invoke(item) },
                { InfoDialog(itemView.context, item.getInfo()).show() }
            )
            // Replaces the touch listener from any earlier bind of this view.
            itemView.setOnTouchListener(touchDetector::onTouch)
        }
    }

    companion object {
        /**
         * Returns the same object as the factory property below.
         */
        fun factory() = factory
        val factory = object :
            SingleSelectAdapter.ViewHolderFactory<DeviceItem> {

            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<DeviceItem> {
                return DeviceViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.device_item, parent, false)
                )
            }
        }
    }

}
