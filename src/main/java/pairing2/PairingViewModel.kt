/*
 * Holds the device list and the current selection, and enables the pair button once any device is
 * picked.
 */
package pairing2

import com.garvenia.robots.bluetooth.Device
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

class PairingViewModel(devicesFound: List<Device>) {

    val devices: List<Device> = devicesFound

    private val deviceSelected: BehaviorSubject<Device> = BehaviorSubject.create()
    private val pairButtonSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * distinctUntilChanged makes repeated selections emit true only once, and a new subscriber
     * gets the latest state first.
     */
    val pairButtonState: Observable<Boolean> get() = pairButtonSubject.distinctUntilChanged()

    fun getSelectedDevice(): Device? {
        // Returns null until the first onDeviceSelected call.
        return if (deviceSelected.hasValue()) deviceSelected.value else null
    }

    fun onDeviceSelected(device: Device) {
        deviceSelected.onNext(device)
        pairButtonSubject.onNext(true)
    }
}
