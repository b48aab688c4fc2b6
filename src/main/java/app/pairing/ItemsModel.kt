package app.pairing

import com.garvenia.robots.bluetooth.Device
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The robots that a scan finds: the list of all of them, and the nearest one.
 */
interface ItemsModel {
    val devices: List<Device>

    fun observeDevices(): Observable<List<Device>>

    fun scanForDevices(): Single<Device>
}
