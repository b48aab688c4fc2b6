/*
 * Stores a device list in a Bundle under one fixed key and reads it back.
 */
package pairing

import android.os.Bundle
import com.garvenia.robots.bluetooth.Device

object DeviceListBundle {
    private const val DEVICES_LIST_KEY = "device_list_key"

    /**
     * Null arguments, a missing key or a value of another type all give an empty list instead of
     * null.
     */
    fun getDeviceList(arguments: Bundle?) : List<Device>
    = (arguments?.getSerializable(DEVICES_LIST_KEY) as? List<Device>) ?: mutableListOf()

    fun toBundle(devices: List<Device>): Bundle {
        val args = Bundle()
        // The list is copied into an ArrayList because putSerializable needs a Serializable value.
        args.putSerializable(DEVICES_LIST_KEY, ArrayList(devices))
        return args
    }
}
