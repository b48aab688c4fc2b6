/*
 * Declares the connection contract the app uses: connect and disconnect a Device, watch its
 * ConnectionState, and move data through characteristics named by UUID as strings or bytes, with
 * each write paced by a separate notify characteristic.
 */
package app.ble

import app.support.OverridableLazy
import com.garvenia.robots.bluetooth.Device
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.UUID

/**
 * Interface for BLE device connectivity.
 */
interface DeviceConnector {
    fun connect(device: Device)
    fun disconnect(device: Device)
    fun writeCharacteristic(
        writeCharacteristicUuid: UUID,
        notifyCharacteristicUuid: UUID,
        data: String
    ): Completable
    fun writeBytes(
        writeCharacteristicUuid: UUID,
        notifyCharacteristicUuid: UUID,
        data: ByteArray
    ): Completable
    fun readCharacteristic(characteristicUuid: UUID): Observable<String>
    fun observeCharacteristic(characteristicUuid: UUID): Observable<String>
    fun observeConnectionState(device: Device): Observable<ConnectionState>
    
    /**
     * The factory lambda builds an RxBleDeviceConnector over RxBleClientProvider.value.
     */
    companion object : OverridableLazy<DeviceConnector>({ RxBleDeviceConnector(RxBleClientProvider.value) })
}
