/*
 * Launches the app through AppHarness and checks the home screen. With Bluetooth LE available, the
 * action bar and the remote and projects buttons are shown and no dialog is up. Without it, an
 * alert appears whose negative button finishes HomeActivity. Each test installs a robot and starts
 * the server first, and AppHarness is torn down after each.
 */
package home

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.res.ids.ViewIds
import com.garvenia.robots.screens.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppHarness

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    @Test
    fun startsFromTheLauncherWithTheRemoteAndProjectsButtons() {
        AppHarness.installRobot()
        AppHarness.startServer()
        val home = AppHarness.launch()

        assertTrue(home is HomeActivity)
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.remoteButton).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(ViewIds.projectsButton).visibility)
        assertTrue(home.findViewById<View>(ViewIds.actionBar).isShown)
        // getLatestDialog may return null when no dialog was ever shown, and comparing with !=
        // true accepts both null and a hidden dialog.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun withoutBluetoothLeTheAlertsButtonClosesTheScreen() {
        AppHarness.installRobot()
        AppHarness.startServer()
        val home = AppHarness.launch(bluetoothLe = false)

        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHarness.idle()
        assertTrue(home.isFinishing)
    }
}
