/*
 * Runs the Bluetooth robot connection as an Android service and drives a startup handshake each
 * time the link reports connected. Connection states from the shared RobotProxy reach
 * onConnectionStateChanged. On a first connect it asks for the hardware version, then sometimes
 * the firmware version, then either a long test program or a battery query. Each step starts
 * listening for the next single reply as its command is subscribed. Results go into
 * companion-object fields that other screens read, and they are also posted on EventBus. The saved
 * device and long-write status are kept in SharedPreferences as JSON. Pair, reconnect, refresh,
 * rename and disconnect requests arrive as EventBus events on the main thread.
 */
package com.garvenia.robots.robot.connectionService

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.ble.ConnectionState
import com.garvenia.robots.bluetooth.Device
import io.reactivex.functions.Consumer
import app.errors.ToastErrorHandler
import java.util.concurrent.TimeUnit
import app.model.RobotType
import org.greenrobot.eventbus.ThreadMode
import app.crash.CrashReporter
import app.robot.RobotProxy
import app.support.AvailabilityEvent
import app.support.BatteryEvent
import app.support.FirmwareVersionEvent
import app.support.HardwareVersionEvent
import app.support.PairingEvent
import app.support.ReadyStateEvent
import app.support.ReconnectEvent
import app.support.RefreshEvent
import app.support.RobotRenamedEvent
import app.support.DisconnectEvent
import app.support.ioToMainCompletable
import app.support.ioToMainObservable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import com.google.gson.Gson

/**
 * Shared state lives in the companion, so it outlives any one service instance. Each instance
 * field holds the Rx subscription for one handshake step, and onDestroy disposes them all.
 */
class RobotConnectionService : Service() {

    /**
     * unpairFromDevice resets these values only when reconnecting is false, so a reconnect keeps
     * version, type and flags.
     */
    companion object {
        /**
         * Set to true when the firmware request goes out. Set back to false on an ok-check error
         * or on a full disconnect.
         */
        var awaitingPairing = false
        var robotType: RobotType? = null
        var ready = false
        var available = false
        var initialized = false
        /**
         * Holds the raw reply string. updateBatteryLevel turns it into an Int and falls back to 0.
         */
        var batteryLevel = "0"
        var batteryOk = false
        var connectionState: ConnectionState? = null
        var voltageThreshold = 3.6f
        var robotName = ""
        var lastConnectionState: ConnectionState? = null
        /**
         * Once this is non-null, requestFirmwareVersion posts it again instead of querying the
         * robot.
         */
        var firmwareVersion: String? = null
        /**
         * The reply with its "VERSION:" prefix removed. Both detectRobotType and getProgramLayout
         * branch on it.
         */
        var version: String? = null
        /**
         * True from a ReconnectEvent until the next CONNECTED state. While true, unpairFromDevice
         * keeps state and onConnectionStateChanged skips the handshake.
         */
        var reconnecting = false
        /**
         * Read from prefs, where the value was written through Gson and is therefore quoted
         * (AVAILABLE is stored as "AVAILABLE" with quotes). The contains checks still match. The
         * unquoted UNKNOWN appears when nothing is stored.
         */
        var availabilityStatus: String? = null
        /**
         * Set when checkVersion runs. Version, battery and test errors clear it, so the next
         * connect repeats the handshake.
         */
        var startupDone = false

        // The forms in which other screens read and set this state.
        @set:JvmName("setIsAvailable")
        var isAvailable get() = available
            set(value) { available = value }
        /**
         * The isAvailable property getter already compiles to isAvailable(), so this function
         * needs another JVM name. The setter is renamed because setAvailable already belongs to
         * available.
         */
        @JvmName("availableNow")
        fun isAvailable() = available
        /**
         * Renamed because setInitialized already belongs to initialized.
         */
        @set:JvmName("setIsInitialized")
        var isInitialized get() = initialized
            set(value) { initialized = value }
        /**
         * Renamed because setBatteryOk already belongs to batteryOk.
         */
        @set:JvmName("setIsBatteryOk")
        var isBatteryOk get() = batteryOk
            set(value) { batteryOk = value }
        val robotVersion get() = version
        /**
         * The getter of robotType already compiles to getRobotType, hence the rename. The same
         * clash applies to firmwareVersion below.
         */
        @JvmName("robotTypeNow")
        fun getRobotType() = robotType
        @JvmName("firmwareVersionNow")
        fun getFirmwareVersion() = firmwareVersion
        /**
         * A null state counts as not connected.
         */
        fun isConnected() = connectionState == ConnectionState.CONNECTED
        /** The type of the robot that is connected now, null when none is. */
        fun connectedRobot() = if (isConnected()) robotType else null
        /**
         * Returns the connected robot type, not a service instance, and null when no robot is
         * connected.
         */
        fun getInstance() = connectedRobot()
    }

    /**
     * Process-wide instance from getInstance. Start, stop, connect and disconnect here act on that
     * shared object.
     */
    private val connectionManager: RobotProxy = RobotProxy.getInstance()
    private var connectionSubscription: Disposable? = null
    private var setupSubscription: Disposable? = null
    private var batterySubscription: Disposable? = null
    private var firmwareSubscription: Disposable? = null
    private var okSubscription: Disposable? = null
    private var versionSubscription: Disposable? = null
    /**
     * Replayed to listeners on every CONNECTED state. Only a full disconnect clears it.
     */
    private var lastBatteryReading: String? = null
    private var versionInfoSubscription: Disposable? = null
    private var programSubscription: Disposable? = null
    private var testSubscription: Disposable? = null
    private var reconnectSubscription: Disposable? = null
    /**
     * Runs on the main looper. onDestroy removes its callbacks, so the delayed version query
     * cannot fire after destruction.
     */
    private val versionHandler = Handler(Looper.getMainLooper())
    private val binder = LocalBinder()
    /**
     * Looked up on first use only.
     */
    private val adapterLazy = lazy { BluetoothAdapter.getDefaultAdapter() }
    /**
     * Only the change to STATE_ON triggers anything: the saved device is paired again. All other
     * adapter states are ignored.
     */
    private val adapterStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED &&
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON)
                connectSavedDevice()
        }
    }

    /**
     * Has no methods, so bound clients get only the binding itself.
     */
    inner class LocalBinder : Binder()

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        // The check prevents a second live subscription to connection states if this runs again.
        if (connectionSubscription == null || connectionSubscription!!.isDisposed) {
            connectionSubscription = connectionManager
                .connectionState()
                .ioToMainObservable()
                .subscribe(Consumer<ConnectionState> { onConnectionStateChanged(it) }, ToastErrorHandler(this)::handle)
        }
        startConnectionManager()
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered here and unregistered in onDestroy.
        registerReceiver(adapterStateReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopConnectionManager()
        if (connectionSubscription != null)
            connectionSubscription!!.dispose()
        if (setupSubscription != null)
            setupSubscription!!.dispose()
        if (versionSubscription != null)
            versionSubscription!!.dispose()
        if (batterySubscription != null)
            batterySubscription!!.dispose()
        if (firmwareSubscription != null)
            firmwareSubscription!!.dispose()
        if (okSubscription != null)
            okSubscription!!.dispose()
        if (versionInfoSubscription != null)
            versionInfoSubscription!!.dispose()
        if (testSubscription != null)
            testSubscription!!.dispose()
        if (programSubscription != null)
            programSubscription!!.dispose()
        if (reconnectSubscription != null)
            reconnectSubscription!!.dispose()
        versionHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and printed.
        try {
            unregisterReceiver(adapterStateReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Connects only when no link exists (state null or DISCONNECTED) and Bluetooth is enabled.
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if ((connectionState == null || connectionState == ConnectionState.DISCONNECTED) && getBluetoothAdapter().isEnabled) {
            connectSavedDevice()
            availabilityStatus = loadLongWriteStatus()
        }
        return START_STICKY
    }

    /**
     * The device is saved before connecting, so adapter-on and onStartCommand restarts can find it
     * later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pairToDevice(event: PairingEvent?) {
        saveDevice(event?.device)
        connectionManager.connect(event?.device)
        startConnectionManager()
    }

    fun startConnectionManager() {
        connectionManager.start()
    }

    fun stopConnectionManager() {
        connectionManager.stop()
    }

    /**
     * Sets reconnecting before calling unpairFromDevice, so the shared state survives the
     * disconnect. The device is loaded first because unpairing deletes it from prefs. After 4
     * seconds on the main thread, the captured device is paired again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reconnect(event: ReconnectEvent?) {
        println("RECONNECT!")
        reconnecting = true
        val device = loadSavedDevice()
        unpairFromDevice(null)
        reconnectSubscription = Single.just(Unit)
                .delay(4, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    pairToDevice(PairingEvent(device))
                }
                .subscribe()
    }

    /**
     * Replays the last state and battery level to new listeners. Does nothing before the first
     * state arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun retrieveCurrentStatus(event: RefreshEvent?) {
        if (connectionState != null) {
            onConnectionStateChanged(connectionState as ConnectionState)
            updateBatteryLevel(batteryLevel)
        }
    }

    /**
     * Always forgets the saved device and drops the link. A full disconnect also resets every flag
     * and posts battery 0 and null versions, so listeners clear their displays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unpairFromDevice(event: DisconnectEvent?) {
        saveDevice(null)
        stopConnectionManager()
        connectionManager.disconnect()
        if (!reconnecting) {
            lastBatteryReading = null
            version = null
            firmwareVersion = null
            robotType = null
            updateBatteryLevel("0")
            postVersionEvent(null)
            postFirmwareEvent(null)
            ready = false
            startupDone = false
            available = false
            initialized = false
            awaitingPairing = false
        }
    }

    /**
     * Persists the new name, then posts the current state again, so listeners receive the renamed
     * device in the state pair.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRobotName(event: RobotRenamedEvent?) {
        if (event != null)
            renameSavedDevice(event.name)
        connectionState?.run {
            onConnectionStateChanged(this)
        }
    }

    /**
     * While long-write capability is still UNKNOWN, the test program is sent instead. Otherwise
     * the battery listener is subscribed in doOnSubscribe, so it is waiting before the command
     * goes out.
     */
    private fun checkStatus() {
        if (availabilityStatus?.contains("UNKNOWN")!!)
            sendProgram()
        else
            setupSubscription = connectionManager
                .connector()
                .send("L\n")
                .ioToMainCompletable()
                .doOnSubscribe {
                    startBatteryQuery()
                }
                .subscribe {

                }
    }

    /**
     * With a cached firmware version, the robot is not asked and the flow moves straight to
     * checkStatus.
     */
    private fun requestFirmwareVersion() {
        if (firmwareVersion != null) {
            postFirmwareEvent(firmwareVersion)
            checkStatus()
        } else {
            awaitingPairing = true
            firmwareSubscription = connectionManager
                .connector()
                .send("v\n")
                .ioToMainCompletable()
                .doOnSubscribe {
                    startOkCheck()
                }
                .subscribe {

                }
        }
    }

    /**
     * The version reply listener is attached on subscribe, before the command completes.
     */
    private fun sendVersionQuery() {
        versionSubscription = connectionManager
            .connector()
            .send("V\n")
            .ioToMainCompletable()
            .doOnSubscribe {
                startVersionInfoQuery()
            }
            .subscribe {

            }
    }

    /**
     * startupDone is set on both paths, so later CONNECTED states only refresh. With no known
     * version, the query waits 2500 ms on the main looper.
     */
    private fun checkVersion() {
        if (version != null) {
            postVersionEvent(version)
            checkStatus()
            startupDone = true
        } else {
            startupDone = true
            versionHandler.postDelayed({ sendVersionQuery() }, 2500)
        }
    }

    /**
     * For example, "87" posts BatteryEvent(87), and a non-numeric reply posts 0. The raw string is
     * kept either way.
     */
    private fun updateBatteryLevel(value: String) {
        batteryLevel = value
        EventBus.getDefault().post(BatteryEvent(value.toIntOrNull() ?: 0))
    }

    private fun postFirmwareEvent(value: String?) {
        EventBus.getDefault().post(FirmwareVersionEvent(value))
    }

    private fun postVersionEvent(value: String?) {
        EventBus.getDefault().post(HardwareVersionEvent(value))
    }

    private fun postAvailabilityEvent(state: Boolean?) {
        EventBus.getDefault().post(AvailabilityEvent(state))
    }

    private fun postRefreshEvent() {
        EventBus.getDefault().post(ReadyStateEvent())
    }

    private fun getBluetoothAdapter(): BluetoothAdapter {
        return adapterLazy.value
    }

    /**
     * Any version not listed, including null, gets the same default type as the 2.x entries.
     */
    fun detectRobotType(): RobotType {
        return when (version) {
            "2.1" -> RobotType.Skribot
            "3.1" -> RobotType.Skribot
            "3.2" -> RobotType.SkriController
            "3.3" -> RobotType.SkriControllerProto
            "2.1.1" -> RobotType.Skribot
            "2.2.1" -> RobotType.Skribot
            "2.3.0" -> RobotType.Skribot
            else -> RobotType.Skribot
        }
    }

    /**
     * Posts a Pair of state and saved device name, with "" when nothing is saved. On CONNECTED
     * there are three paths. A finishing reconnect gets a refresh and its version again, without a
     * handshake. A first connect runs checkVersion. Later connects get a refresh only.
     */
    private fun onConnectionStateChanged(state: ConnectionState) {
        connectionState = state
        lastConnectionState = state
        val device: Device? = loadSavedDevice()
        EventBus.getDefault().post(state to (device?.name ?: ""))
        if (state == ConnectionState.CONNECTED) {
            lastBatteryReading?.run { updateBatteryLevel(this) }
            if (reconnecting) {
                System.err.println("Reconnecting!")
                reconnecting = false
                postRefreshEvent()
                postVersionEvent(version)
            } else {
                availabilityStatus = loadLongWriteStatus()
                if (!startupDone)
                    checkVersion()
                else
                    postRefreshEvent()
            }
        }
    }

    /**
     * Marks long writes unavailable in memory and in prefs, then clears startupDone. checkStatus
     * then takes the battery path, because the status no longer contains UNKNOWN.
     */
    private fun onTestError(error: Throwable) {
        System.err.println("CALLABACK ERROR!")
        saveLongWriteStatus("UNAVAILABLE")
        postAvailabilityEvent(true)
        startupDone = false
        availabilityStatus = "UNAVAILABLE"
        checkStatus()
    }

    /**
     * A reply containing OK makes AVAILABLE persistent, so later connections skip the test. The
     * flow then waits for one more program output and continues in onDoneResponse. Any other reply
     * is handled like a test error, but startupDone is left unchanged.
     */
    private fun onTestResponse(s: String) {
        System.err.println("TEST CALLBACK:")
        System.err.println(s)
        if (s.contains("OK")) {
            saveLongWriteStatus("AVAILABLE")
            availabilityStatus = "AVAILABLE"
            testSubscription = connectionManager
                .connector()
                .programOutput()
                .firstOrError()
                .doOnError { error ->
                    onCheckError(error)
                }
                .subscribe(
                    Consumer<String> { s ->
                        onDoneResponse(s)
                    },
                    CrashReporter.getInstance()::report
                )
        } else {
            saveLongWriteStatus("UNAVAILABLE")
            availabilityStatus = "UNAVAILABLE"
            postAvailabilityEvent(true)
            checkStatus()
        }
    }

    /**
     * Takes only the first program output. An error goes to onTestError before the crash reporter
     * sees it.
     */
    private fun startTestCommand() {
        testSubscription = connectionManager
            .connector()
            .programOutput()
            .firstOrError()
            .doOnError { error ->
                onTestError(error)
            }
            .subscribe(
                Consumer<String> { s ->
                    onTestResponse(s)
                },
                CrashReporter.getInstance()::report
            )
    }

    /**
     * Even on error the handshake moves on to the battery query.
     */
    private fun onCheckError(error: Throwable) {
        checkStatus()
    }

    /**
     * firstOrError took a single item, so output without DONE ends the chain with no battery
     * query.
     */
    private fun onDoneResponse(s: String) {
        if (s.contains("DONE"))
            checkStatus()
    }

    /**
     * Waits at most 10 s for one reply. A timeout or error leads to onVersionInfoError, which
     * disconnects fully.
     */
    private fun startVersionInfoQuery() {
        versionInfoSubscription = connectionManager
            .connector()
            .responses()
            .firstOrError()
            .timeout(10000, TimeUnit.MILLISECONDS)
            .doOnError { error ->
                onVersionInfoError(error)
            }
            .subscribe(
                Consumer<String> { s ->
                    onVersionInfoResponse(s)
                },
                CrashReporter.getInstance()::report
            )
    }

    /**
     * For example, "VERSION:3.2" stores 3.2 and asks for firmware, while "2.1" goes straight to
     * checkStatus. A reply of "1" stops the handshake. "3.0" skips the firmware request although
     * it contains "3.".
     */
    private fun onVersionInfoResponse(s: String) {
        val robotVersion = s.replace("VERSION:", "")
        version = robotVersion
        robotType = detectRobotType()
        postVersionEvent(robotVersion)
        if (robotVersion != "1") {
            if (robotVersion != "3.0" && (robotVersion.contains("3.") || robotVersion.contains("2.3"))) {
                requestFirmwareVersion()
            } else {
                checkStatus()
            }
        }
    }

    /**
     * Clears startupDone before unpairing, so a later connect starts the handshake again.
     */
    private fun onVersionInfoError(error: Throwable) {
        error.printStackTrace()
        startupDone = false
        unpairFromDevice(null)
    }

    /**
     * Allows only 2 s for a reply, much shorter than the 10 s version and firmware waits.
     */
    private fun startBatteryQuery() {
        batterySubscription = connectionManager
            .connector()
            .responses()
            .firstOrError()
            .timeout(2000, TimeUnit.MILLISECONDS)
            .doOnError { error ->
                onBatteryError(error)
            }
            .subscribe(
                Consumer<String> { s ->
                    onBatteryResponse(s)
                },
                CrashReporter.getInstance()::report
            )
    }

    /**
     * A reply containing vOK\n is not taken as a reading: the setup subscription is disposed and a
     * new listener waits for the next reply. Any other reply becomes the stored battery level.
     */
    private fun onBatteryResponse(response: String) {
        if (response.contains("vOK\n")) {
            if (setupSubscription != null)
                setupSubscription!!.dispose()
            startBatteryQuery()
        } else {
            println("Battery$response")
            lastBatteryReading = response
            updateBatteryLevel(response)
            postRefreshEvent()
        }
    }

    /**
     * The refresh is posted even on failure, and the next connect repeats the handshake.
     */
    private fun onBatteryError(error: Throwable) {
        startupDone = false
        postRefreshEvent()
    }

    /**
     * Listens for one reply with a 10 s limit, attached before the firmware command completes.
     */
    private fun startOkCheck() {
        okSubscription = connectionManager
            .connector()
            .responses()
            .firstOrError()
            .timeout(10000, TimeUnit.MILLISECONDS)
            .doOnError { error ->
                onOkCheckError(error)
            }
            .subscribe(
                Consumer<String> { s ->
                    onOkCheckResponse(s)
                },
                CrashReporter.getInstance()::report
            )
    }

    /**
     * A reply containing VOK\n re-arms the listener for the next reply. Otherwise the reply, with
     * its "F_VERSION:" prefix removed, is cached, posted, and the flow moves to checkStatus.
     */
    private fun onOkCheckResponse(s: String) {
        if (s.contains("VOK\n")) {
            if (okSubscription != null)
                okSubscription!!.dispose()
            startOkCheck()
        } else {
            val firmware = s.replace("F_VERSION:", "")
            System.err.println("F Version:$firmware")
            firmwareVersion = firmware
            postFirmwareEvent(firmware)
            checkStatus()
        }
    }

    /**
     * Clears awaitingPairing first. While reconnecting is true, unpairFromDevice resets none of
     * its flags.
     */
    private fun onOkCheckError(error: Throwable) {
        error.printStackTrace()
        awaitingPairing = false
        unpairFromDevice(null)
    }

    /**
     * Mode 0 is MODE_PRIVATE. A missing or blank value yields null.
     */
    private fun loadSavedDevice(): Device? {
        val savePrefs = getSharedPreferences(".device", 0)
        val json = savePrefs?.getString("device", null)
        return if (json.isNullOrBlank())
            null
        else
            Gson().fromJson(json, Device::class.java)
    }

    /**
     * Keeps mac and type and replaces only the name. Does nothing when no device is saved.
     */
    private fun renameSavedDevice(name: String?) {
        val device = loadSavedDevice() ?: return
        saveDevice(Device(device.mac, device.type, name))
    }

    /**
     * A null device removes the key. apply writes to disk asynchronously.
     */
    private fun saveDevice(device: Device?) = getSharedPreferences(".device", 0)?.run {
        edit()?.run {
            if (device == null)
                remove("device")
            else {
                val json = Gson().toJson(device)
                putString("device", json)
            }
            apply()
        }
    }

    /**
     * Stores the status through Gson, so the string is saved quoted.
     */
    private fun saveLongWriteStatus(status: String?) = getSharedPreferences(".longWriteOk", 0)?.run {
        edit()?.run {
            if (status == null)
                remove("longWriteOk")
            else
                putString("longWriteOk", Gson().toJson(status))
            apply()
        }
    }

    /**
     * Returns the stored JSON as is, and the unquoted UNKNOWN when nothing is stored.
     */
    fun loadLongWriteStatus(): String {
        val prefs = getSharedPreferences(".longWriteOk", 0)
        val json = prefs?.getString("longWriteOk", null)
        return if (!json.isNullOrBlank()) {
            System.err.println("Device long write capability:")
            System.err.println(json)
            json
        } else {
            System.err.println("Device long write capability:")
            System.err.println("UNKNOWN")
            "UNKNOWN"
        }
    }

    /**
     * Does nothing when no device is saved.
     */
    fun connectSavedDevice() {
        val device = loadSavedDevice()
        device?.run { pairToDevice(PairingEvent(this)) }
    }

    // Sends a long test program; the answer tells whether long writes work on this robot
    private fun sendProgram() {
        // The program output listener is subscribed by onProgramSent in doOnSubscribe, so it is
        // waiting before the text is sent.
        programSubscription = connectionManager
            .connector()
            .send("BEGIN\n" +
                    "1 A 5 0 2\n" +
                    "2 C 10\n" +
                    "3 A 5 0 2\n" +
                    "4 C 10\n" +
                    "5 A 5 0 2\n" +
                    "6 C 10\n" +
                    "7 A 5 0 2\n" +
                    "8 C 10\n" +
                    "9 A 5 0 2\n" +
                    "10 C 10\n" +
                    "11 A 5 0 2\n" +
                    "12 C 10\n" +
                    "13 A 5 0 2\n" +
                    "14 C 10\n" +
                    "15 A 5 0 2\n" +
                    "16 C 10\n" +
                    "17 A 5 0 2\n" +
                    "18 C 10\n" +
                    "19 A 5 0 2\n" +
                    "20 C 10\n" +
                    "21 A 5 0 2\n" +
                    "22 C 10\n" +
                    "23 A 5 0 2\n" +
                    "24 C 10\n" +
                    "25 A 5 0 2\n" +
                    "26 C 10\n" +
                    "27 A 5 0 2\n" +
                    "28 C 10\n" +
                    "29 A 5 0 2\n" +
                    "30 C 10\n" +
                    "31 A 5 0 2\n" +
                    "32 C 10\n" +
                    "33 A 5 0 2\n" +
                    "34 C 10\n" +
                    "35 A 5 0 2\n" +
                    "36 C 10\n" +
                    "37 A 5 0 2\n" +
                    "38 C 10\n" +
                    "39 A 5 0 2\n" +
                    "40 C 10\n" +
                    "41 C 1\n" +
                    "42 A 5 0 2\n" +
                    "43 C 1\n" +
                    "44 A 5 0 2\n" +
                    "45 C 1\n" +
                    "46 A 5 0 2\n" +
                    "47 C 10\n" +
                    "48 A 5 0 2\n" +
                    "49 C 1\n" +
                    "50 A 5 0 2\n" +
                    "51 C 1\n" +
                    "52 A 5 0 2\n" +
                    "53 C 1\n" +
                    "RUN_O\n"
            )
            .ioToMainCompletable()
            .doOnSubscribe {
                onProgramSent(it)
            }
            .subscribe {
                onProgramComplete()
            }
    }

    /**
     * The disposable is not used; only the test listener is started.
     */
    private fun onProgramSent(disposable: Disposable) {
        startTestCommand()
    }

    private fun onProgramComplete() {
    }

    /**
     * The property getter would compile to getProgramLayout and clash with the function below.
     */
    @get:JvmName("programLayoutText")
    val programLayout get() = getProgramLayout()

    /**
     * The layout is chosen by robot type. For the default type it also depends on whether version
     * contains "2.". Other types, and a null type, give "".
     */
    fun getProgramLayout(): String {
        return when (robotType) {
            RobotType.Skribot -> {
                if (version?.contains("2.") == true)
                    "H L1 36 L2 39 L3 34 D1 5 17 D2 19 18 Q1 12 21 Q2 23 22 C0 16 13 W1 15 W2 2 \n"
                else
                    "H L1 33 L2 39 L3 36 D1 26 25 D2 17 18 Q1 13 16 Q2 12 27 C0 5 32 W1 15 W2 2 \n"
            }
            RobotType.SkriController -> "H L1 33 L2 39 L3 36 D1 26 25 D2 17 18 Q1 13 16 Q2 27 12 W1 15 W2 2 A1 32 4 A2 5 4 \n"
            else -> {
                ""
            }
        }
    }
}
