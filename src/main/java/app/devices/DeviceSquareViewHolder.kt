/*
 * Binds a DeviceItem into the square tile layout of a single-select list. The name comes straight
 * from the item. The icon depends on whether the item has an id: items without one show
 * HardwareDevice's menu icon and items with one show the device icon. Selection state, an optional
 * color and a gesture handler are applied as in the other device holders, with one callback
 * selecting the item and the other opening an InfoDialog. The companion factory inflates
 * device_item_square.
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

class DeviceSquareViewHolder(
    itemView: View
) : ItemViewHolder<DeviceItem>(itemView) {

    private val nameView = itemView.findViewById<TextView>(ViewIds.deviceName)
    private val iconView = itemView.findViewById<AppCompatImageView>(ViewIds.deviceIcon)
    /**
     * Reassigned on every bind so that the callbacks capture the item now shown by this recycled
     * tile.
     */
    private lateinit var touchDetector: TouchListener

    override fun bind(item: DeviceItem, onItemClickListener: (DeviceItem) -> Unit, selected: Boolean) {
        item.run {
            val device = HardwareDevice(type, id, user_devie_name)

            // colorId indexes HardwareDevice.colorResources(); the -1 default skips setting the
            // background.
            if (colorId != -1)
                itemView.findViewById<RoundedImageView>(ViewIds.deviceColor)
                    .setBackgroundResource(HardwareDevice.colorResources()[colorId])

            nameView.text = item.user_devie_name
            // An id of -1, the DeviceItem default, selects menuIconResId; for example id 3 would
            // show iconResId instead.
            if (device.id == -1){
                iconView.setImageResource(device.menuIconResId)
            } else {
                iconView.setImageResource(device.iconResId)
            }
            itemView.isSelected = selected

            touchDetector = GestureHandlerFactory.createDoubleTapHandler(
                itemView.context,
                { onItemClickListener.invoke(item) },
                { InfoDialog(itemView.context, item.getInfo()).show() }
            )
            // Setting the listener again on each bind drops the one left over from the previous
            // item.
            itemView.setOnTouchListener(touchDetector::onTouch)
        }
    }

    companion object {
        /**
         * Exposed only as a property.
         */
        val factory = object :
            SingleSelectAdapter.ViewHolderFactory<DeviceItem> {

            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<DeviceItem> {
                return DeviceSquareViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.device_item_square, parent, false)
                )
            }
        }
    }

}
