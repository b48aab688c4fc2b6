package prerequisite

import android.bluetooth.BluetoothAdapter

/**
 * Satisfied only when a default Bluetooth adapter exists and is enabled; having no adapter fails
 * the check.
 */
class BluetoothPrerequisite(notFulfilledHandler: () -> Unit) : Prerequisite(notFulfilledHandler) {
    override fun isSatisfied(): Boolean {
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }
}
