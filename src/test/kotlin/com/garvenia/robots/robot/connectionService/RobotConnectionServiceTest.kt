package com.garvenia.robots.robot.connectionService

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import app.ble.ConnectionState
import app.ble.DeviceConnector
import app.ble.Scanner
import app.model.RobotType
import app.support.DisconnectEvent
import app.support.PairingEvent
import com.garvenia.robots.bluetooth.Device
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import robot.standin.StandInRobot
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The rules of the robot link that the pairing jobs rest on, through the service and the stand-in robot. */
@RunWith(RobolectricTestRunner::class)
class RobotConnectionServiceTest {

    private val robot = StandInRobot()
    private val device = Device(robot.mac, robot.type, robot.name)
    private val service = Robolectric.buildService(RobotConnectionService::class.java, Intent())

    @Before
    fun startService() {
        Scanner.override(robot)
        DeviceConnector.override(robot)
        service.create().startCommand(0, 1)
    }

    @After
    fun stopService() {
        service.destroy()
        RxJavaPlugins.reset()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    private fun pair() {
        EventBus.getDefault().post(PairingEvent(device))
        waitFor { RobotConnectionService.batteryLevel == robot.firmware.batteryLevel.toString() }
    }

    @Test
    fun robotTypeComesFromTheVersionReply() {
        for ((version, type) in listOf("3.1" to RobotType.Skribot, "3.2" to RobotType.SkriController,
                "3.3" to RobotType.SkriControllerProto, "3.0" to RobotType.Skribot)) {
            robot.firmware.version = version
            robot.clearRecords()
            pair()
            assertEquals(type, RobotConnectionService.robotType)
            // The firmware version is asked of every 3.x robot but 3.0.
            assertEquals(version != "3.0", "v\n" in robot.texts)
            EventBus.getDefault().post(DisconnectEvent())
            assertNull(RobotConnectionService.robotType)
        }
    }

    @Test
    fun reconnectsTheSavedRobotWhenBluetoothComesBackOnUntilItIsForgotten() {
        pair()
        val bluetoothOn = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
        repeat(2) {
            robot.disconnect(device)    // Bluetooth goes off: the link drops
            waitFor { RobotConnectionService.connectionState == ConnectionState.DISCONNECTED }
            RuntimeEnvironment.getApplication().sendBroadcast(bluetoothOn)
            waitFor { RobotConnectionService.connectionState == ConnectionState.CONNECTED }
        }
        EventBus.getDefault().post(DisconnectEvent())
        RuntimeEnvironment.getApplication().sendBroadcast(bluetoothOn)
        waitFor { RobotConnectionService.connectionState == ConnectionState.FORGOTTEN }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ConnectionState.FORGOTTEN, RobotConnectionService.connectionState)
    }

    @Test
    fun aRobotThatDoesNotAnswerIsForgotten() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        robot.answering = false
        EventBus.getDefault().post(PairingEvent(device))
        waitFor { "V\n" in robot.texts }
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        waitFor { RobotConnectionService.connectionState == ConnectionState.FORGOTTEN }
        assertNull(RobotConnectionService.version)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(".device", 0).contains("device"))
    }
}
