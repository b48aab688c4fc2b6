/*
 * Checks RobotConnectionService through its static fields: the robot type taken from the version
 * reply, reconnection when Bluetooth comes back on, reconnection after a restart with no intent,
 * and forgetting a robot that never answers. Each test starts the app's services, pairs or
 * announces the installed robot, and polls connectionState. tearDown resets the harness and
 * RxJava's scheduler hooks, so a replaced computation scheduler is not carried into the next test.
 */
package com.garvenia.robots.robot.connectionService

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import app.ble.ConnectionState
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.AppHarness
import testing.pairRobot
import java.util.concurrent.TimeUnit

/** The rules of the robot link that the pairing jobs rest on: the service that the app starts, with the stand-in robot. */
@RunWith(RobolectricTestRunner::class)
class RobotConnectionServiceTest {

    private val robot = AppHarness.installRobot()
    private val device = Device(robot.mac, robot.type, robot.name)
    /**
     * The broadcast for the adapter reaching STATE_ON; the tests send it themselves to make
     * Bluetooth come back on.
     */
    private val bluetoothOn = Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)

    @After
    fun tearDown() {
        AppHarness.tearDown()
        RxJavaPlugins.reset()
    }

    /**
     * The state is polled rather than read once, because the service changes it after the
     * triggering call returns.
     */
    private fun state(expected: ConnectionState) = assertTrue(AppHarness.waitFor { RobotConnectionService.connectionState == expected })

    @Test
    fun robotTypeComesFromTheVersionReply() {
        AppHarness.startServices()
        // One pairing per version: 3.2 must give SkriController and 3.0 Skribot. The
        // DisconnectEvent at the end of each round clears the type before the next round.
        for ((version, type) in listOf("3.2" to RobotType.SkriController, "3.0" to RobotType.Skribot)) {
            robot.firmware.version = version
            robot.clearRecords()
            assertTrue(AppHarness.pairRobot(robot))
            assertEquals(type, RobotConnectionService.robotType)
            // The firmware version is asked of every 3.x robot but 3.0.
            assertEquals(version != "3.0", "v\n" in robot.texts)
            EventBus.getDefault().post(DisconnectEvent())
            assertNull(RobotConnectionService.robotType)
        }
    }

    @Test
    fun reconnectsTheSavedRobotWhenBluetoothComesBackOnUntilItIsForgotten() {
        AppHarness.startServices()
        assertTrue(AppHarness.pairRobot(robot))
        robot.disconnect(device)    // Bluetooth goes off: the link drops
        state(ConnectionState.DISCONNECTED)
        AppHarness.app.sendBroadcast(bluetoothOn)
        state(ConnectionState.CONNECTED)

        // After DisconnectEvent the saved robot is forgotten, so the same broadcast must no longer
        // bring the link back.
        EventBus.getDefault().post(DisconnectEvent())
        AppHarness.app.sendBroadcast(bluetoothOn)
        state(ConnectionState.FORGOTTEN)
        // The condition never holds, so this waits the full 500; FORGOTTEN must still be the state
        // afterwards.
        AppHarness.waitFor(500) { false }
        assertEquals(ConnectionState.FORGOTTEN, RobotConnectionService.connectionState)
    }

    @Test
    fun theServiceRestartedByTheSystemWithNoIntentReconnectsTheSavedRobot() {
        AppHarness.startServices()
        assertTrue(AppHarness.pairRobot(robot))
        robot.disconnect(device)
        state(ConnectionState.DISCONNECTED)
        // A sticky service that the system killed comes back with a null intent.
        val restarted: Service = Robolectric.buildService(RobotConnectionService::class.java).create().get()
        // The new instance gets no pairing event, so it has to reconnect the saved robot on its
        // own; it is destroyed afterwards so it does not outlive the test.
        restarted.onStartCommand(null, 0, 2)
        state(ConnectionState.CONNECTED)
        restarted.onDestroy()
    }

    @Test
    fun aRobotThatDoesNotAnswerIsForgotten() {
        val clock = TestScheduler()
        // Every lookup of the computation scheduler now returns this TestScheduler, so timed waits
        // on it pass only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        AppHarness.startServices()
        robot.answering = false
        EventBus.getDefault().post(PairingEvent(device))
        assertTrue(AppHarness.waitFor { "V\n" in robot.texts })
        // Ten seconds of test time pass while the robot stays silent after the V text; the service
        // must then forget it and clear the version.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        state(ConnectionState.FORGOTTEN)
        assertNull(RobotConnectionService.version)
        // Forgetting also removes the "device" entry from the .device preferences, so a later
        // start has no robot to reconnect.
        assertFalse(AppHarness.app.getSharedPreferences(".device", 0).contains("device"))
    }
}
