package app.ble

import app.support.ContextProvider
import com.polidea.rxandroidble2.RxBleClient

/**
 * Bridges RxBleClient access.
 */
object RxBleClientProvider : ContextProvider<RxBleClient>(RxBleClient::create)
