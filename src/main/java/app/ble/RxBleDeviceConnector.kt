/*
 * Holds one RxAndroidBle connection at a time and runs notifications and long writes over it.
 * connect opens the link, negotiates the MTU through MtuNegotiator and reads a characteristic, and
 * only then stores the connection in rxBleConnection; every I/O method fails with
 * BleDisconnectedException while that field is null. Library state changes flow into
 * connectionSubject, which feeds observeConnectionState and the isConnected checks that end data
 * streams. disconnect signals disconnectSubject to end the open chain, and failures re-enter
 * connect until retryCount runs out.
 */
package app.ble

import android.annotation.SuppressLint
import app.support.Log2
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID
import java.util.concurrent.TimeUnit
import io.reactivex.subjects.PublishSubject

/**
 * RxBleClient-based device connector implementation.
 */
class RxBleDeviceConnector(
    private val rxBleClient: RxBleClient
) : DeviceConnector {
    private var rxBleConnection: RxBleConnection? = null
    private var connectionDisposable: Disposable? = null
    private var mtuFailed = false
    private var ready = false
    /**
     * Seeded with DISCONNECTED, so isConnected is false and new observers get a value before any
     * link exists; only the state subscription made in connect feeds it.
     */
    private val connectionSubject = BehaviorSubject.createDefault<RxBleConnection.RxBleConnectionState>(RxBleConnection.RxBleConnectionState.DISCONNECTED)
    /**
     * A PublishSubject, so a disconnect signal sent before connect has subscribed is lost rather
     * than held.
     */
    private val disconnectSubject = PublishSubject.create<Unit>()
    private val readSubject = BehaviorSubject.create<String>()
    // Reconnect attempts left before giving up.
    private var retryCount = 500
    
    @SuppressLint("CheckResult")
    override fun connect(device: Device) {
        // Ending the old chain first goes through disconnect, which zeroes retryCount, so this new
        // attempt gets no retries until a success resets it.
        if (isConnected()) {
            disconnect(device)
        }

        // autoConnect is false; the connection is held back 500 ms before MTU negotiation, and
        // takeUntil completes the chain without an error when disconnectSubject fires.
        rxBleClient.getBleDevice(device.mac).establishConnection(false)
            .takeUntil(disconnectSubject)
            .delay(500, TimeUnit.MILLISECONDS)
            .doOnSubscribe { disposable ->
                connectionDisposable?.dispose()
                // Replaces any earlier state subscription so only one feeds connectionSubject; it
                // lives in connectionDisposable, not in this chain, so the chain's end does not
                // dispose it.
                connectionDisposable = rxBleClient.getBleDevice(device.mac)
                    .observeConnectionStateChanges()
                    .doOnNext(connectionSubject::onNext)
                    .doFinally { Log2.log(this, disposable) }
                    .subscribe { System.err.println("RXS:$it") }
            }
            .doFinally { rxBleConnection = null }
            .flatMapSingle { rxBleConnection: RxBleConnection ->
                rxBleConnection
                    .requestMtu(MtuNegotiator.mtuForStatus())
                    .doOnSuccess {
                        MtuNegotiator.setMtuSize(it)
                        RobotConnectionService.ready = true
                        System.err.println("request mtu success: " + it)
                    }
                    .doOnError {
                        // doOnError does not swallow the failure: after recording the requested
                        // MTU, the error still ends the chain and reaches the retry handler.
                        MtuNegotiator.setMtuSize(MtuNegotiator.mtuForStatus())
                        it.printStackTrace()
                        System.err.println("request mtu error: " + it)
                        mtuFailed = true
                    }
                    .map { _: Int -> rxBleConnection }
                 }

            // read device name
            .flatMapSingle { connection: RxBleConnection ->
                connection.readCharacteristic(UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb"))
                    .map { String(it, Charsets.UTF_8) }
                    .doOnSuccess(readSubject::onNext)
                    .map { connection }
            }
            .subscribe(
                {
                    System.err.println("mtu set: " + it.mtu)
                    // Only a link that passed MTU negotiation and the name read is stored, and
                    // storing it restores the full retry budget.
                    retryCount = 500
                    rxBleConnection = it
                    ready = true
                },
                {
                    // Post-decrement: with retryCount 1 the test passes and leaves 0, so one more
                    // connect runs; a further failure finds 0, drops to -1, disconnects and
                    // restores 500.
                    if (retryCount-- > 0) {
                        connect(device)
                    } else {
                        disconnect(device)
                        retryCount = 500
                    }
                }
            )
    }
    
    /**
     * This listens for notifications rather than issuing a GATT read; timeout errors when any gap,
     * including before the first value, exceeds one second, and takeUntil completes after passing
     * the first value seen once isConnected is false.
     */
    override fun readCharacteristic(characteristicUuid: UUID): Observable<String> {
        return rxBleConnection
            ?.setupNotification(characteristicUuid, NotificationSetupMode.QUICK_SETUP)
            ?.flatMap { it }
            ?.takeUntil { it.isNotConnected() }
            ?.timeout(1, TimeUnit.SECONDS)
            ?.map { String(it) }
            ?: Observable.error(notConnectedError())
    }
    
    override fun writeCharacteristic(
        writeCharacteristicUuid: UUID,
        notifyCharacteristicUuid: UUID,
        data: String
    ): Completable {
        // setupNotification emits once notifications are on, and only then does the long write
        // start; each batch waits in the ack strategy for one notification zipped with its write
        // result, and take(1) finishes on the write's first emission.
        return rxBleConnection
            ?.setupNotification(notifyCharacteristicUuid, NotificationSetupMode.QUICK_SETUP)
            ?.map { readyNotification ->
                prepareStringWrite(data, writeCharacteristicUuid, readyNotification)
                    .takeUntil { it.isNotConnected() }
            }
            ?.flatMap { it }
            ?.take(1)
            ?.ignoreElements()
            ?: Completable.error(notConnectedError())
    }
    
    /**
     * The device argument is not used; the BehaviorSubject replays the latest state, so a new
     * observer gets a value at once.
     */
    override fun observeConnectionState(device: Device): Observable<ConnectionState> {
        return connectionSubject.map { ConnectionStateMapper.mapState(it) }
    }
    
    override fun disconnect(device: Device) {
        retryCount = 0
        disconnectSubject.onNext(Unit)
    }
    
    override fun writeBytes(
        writeCharacteristicUuid: UUID,
        notifyCharacteristicUuid: UUID,
        data: ByteArray
    ): Completable {
        return rxBleConnection
            ?.setupNotification(notifyCharacteristicUuid, NotificationSetupMode.QUICK_SETUP)
            ?.map { readyNotification ->
                prepareBytesWrite(data, writeCharacteristicUuid, readyNotification)
                    .takeUntil { it.isNotConnected() }
            }
            ?.flatMap { it }
            ?.take(1)
            ?.ignoreElements()
            ?: Completable.error(notConnectedError())
    }
    
    private fun isConnected(): Boolean {
        return connectionSubject.value == RxBleConnection.RxBleConnectionState.CONNECTED
    }
    
    private fun ByteArray.isNotConnected() = !isConnected()
    
    private fun notConnectedError() = BleDisconnectedException("")
    
    private fun prepareBytesWrite(
        data: ByteArray,
        characteristicUuid: UUID,
        readyNotification: Observable<ByteArray>
    ): Observable<ByteArray> {
        // Reads the field again, so it must be non-null when setup emits. With batch size 512 a
        // 1200-byte array goes out as 512, 512 and 176 bytes, needing three notifications from the
        // peripheral.
        return rxBleConnection!!
            .createNewLongWriteBuilder()
            .setBytes(data)
            .setCharacteristicUuid(characteristicUuid)
            .setMaxBatchSize(512)
            .setWriteOperationAckStrategy { allWritten ->
                Observable.zip(readyNotification, allWritten) { _, written -> written }
            }
            .build()
    }
    
    private fun prepareStringWrite(
        data: String,
        characteristicUuid: UUID,
        readyNotification: Observable<ByteArray>
    ): Observable<ByteArray> {
        // Like the byte path, but the string is encoded as UTF-8 and batches hold at most 500
        // bytes.
        return rxBleConnection!!
            .createNewLongWriteBuilder()
            .setBytes(data.toByteArray(charset = Charsets.UTF_8))
            .setCharacteristicUuid(characteristicUuid)
            .setMaxBatchSize(500)
            .setWriteOperationAckStrategy { allWritten ->
                Observable.zip(readyNotification, allWritten) { _, written -> written }
            }
            .build()
    }
    
    /**
     * The same stream as readCharacteristic without the one-second timeout, so it may stay idle
     * indefinitely.
     */
    override fun observeCharacteristic(
        characteristicUuid: UUID
    ): Observable<String> {
        return rxBleConnection
            ?.setupNotification(characteristicUuid, NotificationSetupMode.QUICK_SETUP)
            ?.flatMap { it }
            ?.takeUntil { it.isNotConnected() }
            ?.map { String(it) }
            ?: Observable.error(notConnectedError())
    }
}
