/*
 * Stores one selected Device under a fixed key, either in a Bundle or as an Intent extra, and
 * reads it back from an Intent.
 */
package pairing

import android.content.Intent
import android.os.Bundle
import com.garvenia.robots.bluetooth.Device

object SelectedDeviceExtras {
    private const val SELECTED_DEVICE_KEY = "selected_device_key"

    /**
     * The cast is to a non-null type, so an intent without this extra makes the call throw instead
     * of returning null.
     */
    fun getSelectedDevice(intent: Intent): Device = intent.getSerializableExtra(SELECTED_DEVICE_KEY) as Device

    fun toBundle(device: Device): Bundle {
        val bundle = Bundle()
        bundle.putSerializable(SELECTED_DEVICE_KEY, device)
        return bundle
    }

    fun toIntent(device: Device): Intent = Intent().putExtra(SELECTED_DEVICE_KEY, device)
}
