/*
 * Translates RxAndroidBle connection states one-to-one into the app's ConnectionState.
 */
package app.ble

import com.polidea.rxandroidble2.RxBleConnection

/**
 * Maps RxBleConnectionState to app ConnectionState
 */
object ConnectionStateMapper {
    /**
     * The when covers all four library states without an else branch, and FORGOTTEN is never
     * produced here.
     */
    fun mapState(state: RxBleConnection.RxBleConnectionState): ConnectionState {
        return when (state) {
            RxBleConnection.RxBleConnectionState.CONNECTING -> ConnectionState.CONNECTING
            RxBleConnection.RxBleConnectionState.CONNECTED -> ConnectionState.CONNECTED
            RxBleConnection.RxBleConnectionState.DISCONNECTED -> ConnectionState.DISCONNECTED
            RxBleConnection.RxBleConnectionState.DISCONNECTING -> ConnectionState.DISCONNECTING
        }
    }
}
