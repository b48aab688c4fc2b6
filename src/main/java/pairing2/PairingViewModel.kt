package pairing2

import com.garvenia.robots.bluetooth.Device
import xa.a_2
import y9.m_2

class PairingViewModel(devicesFound: List<Device>) {

    val devices: List<Device> = devicesFound

    private val deviceSelected: a_2<Device> = a_2.X0()
    /**
     * Starts false, so pairing is disabled until the first selection.
     */
    private val pairButtonSubject: a_2<Boolean> = a_2.Y0(false)

    val pairButtonState: m_2<Boolean> get() = pairButtonSubject.x()

    fun getSelectedDevice(): Device? {
        return if (deviceSelected.a1()) deviceSelected.Z0() else null
    }

    /**
     * Every selection enables pairing, and nothing sets it back to false.
     */
    fun onDeviceSelected(device: Device) {
        deviceSelected.d(device)
        pairButtonSubject.d(true)
    }
}
