/*
 * Renders one device row for SingleSelectAdapter. The row shows the device name, marks itself
 * through the view's selected state and reports taps back through the listener given to bind.
 * FACTORY inflates the row layout and is the factory the device list hands to its adapter.
 */
package pairing2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ids.ViewIds
import app.ui.selection.ItemViewHolder
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.bluetooth.Device

class DeviceViewHolder(itemView: View) : ItemViewHolder<Device>(itemView) {

    private val nameView = itemView.findViewById<TextView>(ViewIds.device_name)

    override fun bind(item: Device, onItemClickListener: (Device) -> Unit, selected: Boolean) {
        nameView.text = item.name
        itemView.isSelected = selected
        // The listener is set again on every bind, so a recycled row always reports the device it
        // currently shows.
        itemView.setOnClickListener { onItemClickListener(item) }
    }

    companion object {

        val FACTORY: SingleSelectAdapter.ViewHolderFactory<Device> = object : SingleSelectAdapter.ViewHolderFactory<Device> {

            override fun createViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Device> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.device_list_item, parent, false)
                return DeviceViewHolder(itemView)
            }
        }
    }
}
