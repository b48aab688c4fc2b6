// Stand-in for the BLE robot that these machines lack, on the app's own BLE seam: it is an
// app.ble.Scanner (it advertises one robot) and an app.ble.DeviceConnector (the link and the GATT
// characteristics of the robot's profile), used in place of the RxBleClient-based ones. What the app
// writes goes to StandInFirmware; its replies come back as notifications on the robot's own scheduler.
// Every write is recorded. There is no radio: install one instance on both companions
// (Scanner and DeviceConnector) before the app first reads them.
package robot.standin

import app.ble.ConnectionState
import app.ble.DeviceConnector
import app.ble.ScanRecord
import app.ble.Scanner
import com.garvenia.robots.bluetooth.Device
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class StandInRobot(
    val mac: String = "C0:FF:EE:00:00:01",
    val name: String = "StandInRobot",
    val type: Device.Type = Device.Type.SKRIBRAIN
) : Scanner, DeviceConnector {

    /** One write as the robot received it; [isText] is false for the binary chunks of an upload. */
    class Write(val characteristic: UUID, val bytes: ByteArray, val isText: Boolean) {
        val text: String get() = String(bytes, Charsets.UTF_8)
        override fun toString() = if (isText) text else "<${bytes.size} bytes>"
    }

    val firmware = StandInFirmware()
    /** The signal strength that the scan reports. */
    @Volatile var rssi = -40
    /** False: the robot connects and records, but sends no notification (so no write is acknowledged). */
    @Volatile var answering = true
    @Volatile var connectMillis = 100L
    @Volatile var replyMillis = 10L
    /** How long a program runs before its DONE. */
    @Volatile var programMillis = 200L

    /** Where the link changes and the notifications happen; a test may set a TestScheduler. */
    var scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor { task ->
        Thread(task, "stand-in robot").apply { isDaemon = true }
    })
        set(value) {
            field = value
            worker.dispose()
            worker = value.createWorker()
        }
    private var worker = scheduler.createWorker()

    private val received = CopyOnWriteArrayList<Write>()
    private val sent = CopyOnWriteArrayList<String>()
    /** Every write, in order. */
    val writes: List<Write> get() = received
    /** The text writes, in order. */
    val texts: List<String> get() = received.filter { it.isText }.map { it.text }
    /** Every notification sent, in order. */
    val replies: List<String> get() = sent

    fun clearRecords() {
        received.clear()
        sent.clear()
    }

    val serviceUuid: String get() = if (type == Device.Type.HMSOFT) HMSOFT_SERVICE else UART_SERVICE
    private val writeUuid get() = UUID.fromString(if (type == Device.Type.HMSOFT) HMSOFT_DATA else UART_RX)
    private val notifyUuid get() = UUID.fromString(if (type == Device.Type.HMSOFT) HMSOFT_DATA else UART_TX)

    private val state = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED)
    private val notifications = PublishSubject.create<String>().toSerialized()
    /** Bumped by connect and disconnect: what an older link had scheduled is dropped. */
    @Volatile private var link = 0
    private val isConnected get() = state.value == ConnectionState.CONNECTED
    private val dropped: Observable<String> get() = state.filter { it == ConnectionState.DISCONNECTED }.take(1)
        .flatMap { Observable.error<String>(BleDisconnectedException(mac)) }

    override fun scan(period: Long, timeUnit: TimeUnit): Observable<Map<ScanRecord, Int>> =
        Observable.interval(period, timeUnit).map { mapOf(ScanRecord(mac, name, listOf(serviceUuid)) to rssi) }

    override fun connect(device: Device) {
        link++
        later(0) {
            if (isConnected) state.onNext(ConnectionState.DISCONNECTED)
            state.onNext(ConnectionState.CONNECTING)
        }
        later(connectMillis) {
            state.onNext(if (device.mac == mac) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED)
        }
    }

    override fun disconnect(device: Device) {
        link++
        later(0) { if (state.value != ConnectionState.DISCONNECTED) state.onNext(ConnectionState.DISCONNECTED) }
    }

    /** The device is not looked at: there is one link, as in the app's own connector. */
    override fun observeConnectionState(device: Device): Observable<ConnectionState> = state

    override fun writeCharacteristic(writeCharacteristicUuid: UUID, notifyCharacteristicUuid: UUID, data: String) =
        write(writeCharacteristicUuid, notifyCharacteristicUuid, data.toByteArray(Charsets.UTF_8), true)

    override fun writeBytes(writeCharacteristicUuid: UUID, notifyCharacteristicUuid: UUID, data: ByteArray) =
        write(writeCharacteristicUuid, notifyCharacteristicUuid, data, false)

    override fun observeCharacteristic(characteristicUuid: UUID): Observable<String> = when {
        !isConnected -> Observable.error(BleDisconnectedException(mac))
        characteristicUuid != notifyUuid -> Observable.error(BleCharacteristicNotFoundException(characteristicUuid))
        else -> notifications.mergeWith(dropped)
    }

    /** As the app's own connector: the notifications, failing after 1 s without one. */
    override fun readCharacteristic(characteristicUuid: UUID): Observable<String> =
        observeCharacteristic(characteristicUuid).timeout(1, TimeUnit.SECONDS)

    // As the app's own connector, a write completes only with the next notification: the robot's
    // first reply is the acknowledgement, and a write that gets no reply never completes.
    // A lost link fails the pending writes and the notification streams.
    private fun write(writeUuid: UUID, notifyUuid: UUID, data: ByteArray, isText: Boolean): Completable = when {
        !isConnected -> Completable.error(BleDisconnectedException(mac))
        writeUuid != this.writeUuid -> Completable.error(BleCharacteristicNotFoundException(writeUuid))
        notifyUuid != this.notifyUuid -> Completable.error(BleCharacteristicNotFoundException(notifyUuid))
        else -> Completable.create { emitter ->
            val ack = notifications.mergeWith(dropped).take(1).ignoreElements()
            emitter.setDisposable(ack.subscribe({ emitter.onComplete() }, { emitter.tryOnError(it) }))
            receive(Write(writeUuid, data, isText))
        }
    }

    @Synchronized
    private fun receive(write: Write) {
        received += write
        val replies = if (write.isText) firmware.receiveText(write.text) else firmware.receiveBytes(write.bytes)
        if (!answering) return
        val run = firmware.run
        replies.forEach { reply ->
            if (reply.afterRun) later(replyMillis + programMillis) { if (firmware.run == run) notify(reply.text) }
            else later(replyMillis) { notify(reply.text) }
        }
    }

    private fun notify(text: String) {
        sent += text
        notifications.onNext(text)
    }

    private fun later(millis: Long, action: () -> Unit) {
        val at = link
        worker.schedule({ if (at == link) action() }, millis, TimeUnit.MILLISECONDS)
    }

    private companion object {
        const val UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"
        const val UART_RX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"
        const val UART_TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e"
        const val HMSOFT_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb"
        const val HMSOFT_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb"
    }
}
