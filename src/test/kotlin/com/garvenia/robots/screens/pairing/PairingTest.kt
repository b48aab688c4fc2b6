/*
 * Walks from the home screen's remote button through the pairing screens to the device they
 * return. openPairing reaches PairingActivity through the no-robot dialog, and chosenDevice reads
 * its result once it finishes. One test grants the permissions and Bluetooth when asked and
 * expects the near robot to be chosen automatically. The other grants both beforehand, puts the
 * robot out of range and picks it from the list of devices found.
 */
package com.garvenia.robots.screens.pairing

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.pairing.LocationPermissionFragment
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import app.ui.pairing.ChooseFromListFragment
import com.garvenia.robots.bluetooth.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pairing.SelectedDeviceExtras
import pairing2.DeviceListFragment
import robot.standin.StandInRobot
import testing.AppHarness

/** Job 1: from the home screen's remote button to the robot chosen on the pairing screens. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {

    // One robot for the class: the app's scan keeps the Scanner that it first read.
    companion object {
        val robot = StandInRobot()
    }

    init {
        // The init block runs for every test instance, so each test starts with the shared robot
        // at -40 before any override.
        AppHarness.installRobot(robot).rssi = -40
    }

    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Asserts the click was handled, then idles the main looper so the fragment changes it causes
     * are done before the next step.
     */
    private fun View.click() {
        assertTrue(performClick())
        AppHarness.idle()
    }

    private fun PairingActivity.page() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Home without a robot: remote, then "Pair" on the dialog that says none is connected. */
    private fun openPairing(): PairingActivity {
        AppHarness.startServer()
        val home = AppHarness.launch()
        // Drops the onboarding started by launch, so only the pairing screen is left to find.
        shadowOf(AppHarness.app).clearNextStartedActivities()    // the onboarding
        home.findViewById<View>(ViewIds.remoteButton).click()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.pairButton).click()
        // Home starts pairing for a result with request code 200; openNext then creates that
        // activity.
        assertEquals(200, shadowOf(home).nextStartedActivityForResult.requestCode)
        return AppHarness.openNext() as PairingActivity
    }

    /**
     * Waits for the activity to finish, requires RESULT_OK and unpacks the device from its result
     * intent.
     */
    private fun PairingActivity.chosenDevice(): Device {
        assertTrue(AppHarness.waitFor { isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return SelectedDeviceExtras.getSelectedDevice(shadowOf(this).resultIntent)
    }

    @Test
    fun pairsTheNearestRobotOnceThePermissionsAndBluetoothAreGranted() {
        val pairing = openPairing()
        pairing.findViewById<View>(ViewIds.start_pairing_btn).click()

        val permissions = shadowOf(pairing).lastRequestedPermission
        shadowOf(AppHarness.app).grantPermissions(*permissions.requestedPermissions)
        // An IntArray of zeros reports every permission as PERMISSION_GRANTED.
        pairing.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, IntArray(permissions.requestedPermissions.size))
        AppHarness.idle()
        val enable = shadowOf(pairing).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        // The shadow adapter is switched on before the enable request is answered with RESULT_OK,
        // so Bluetooth is on when the activity handles the result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(pairing).receiveResult(enable.intent, Activity.RESULT_OK, null)
        AppHarness.idle()

        assertEquals(Device(robot.mac, robot.type, robot.name), pairing.chosenDevice())
    }

    @Test
    fun withNoRobotNearEnoughTheFailurePageListsTheRobotsFound() {
        // Grants the fragment's required permissions before the activity opens; the empty subclass
        // only gives access to getRequiredPermissions.
        shadowOf(AppHarness.app).grantPermissions(*object : LocationPermissionFragment() {
            override fun onPermissionsGranted() {}
        }.getRequiredPermissions())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The signal is so weak that the automatic choice finds no robot near enough and falls
        // back to the choose-from-list page.
        robot.rssi = -1000
        val pairing = openPairing()
        pairing.findViewById<View>(ViewIds.start_pairing_btn).click()

        assertTrue(AppHarness.waitFor(15_000) { pairing.page() is ChooseFromListFragment })
        pairing.findViewById<View>(ViewIds.choose_from_list_btn).click()
        assertTrue(AppHarness.waitFor { pairing.page() is DeviceListFragment })
        val list = pairing.findViewById<RecyclerView>(ViewIds.device_list)
        // The recycler is given an explicit size so it creates its rows; exactly one row, for the
        // one robot, is expected, and the pair button stays disabled until a row is tapped.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.childCount)
        assertTrue(!pairing.findViewById<View>(ViewIds.pair_button).isEnabled)
        list.getChildAt(0).click()
        pairing.findViewById<View>(ViewIds.pair_button).click()

        assertEquals(Device(robot.mac, robot.type, robot.name), pairing.chosenDevice())
    }
}
