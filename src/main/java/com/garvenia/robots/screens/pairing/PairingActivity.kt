/*
 * Hosts the steps of finding and choosing a robot, building one new fragment per enum value into a
 * single container. It hands the chosen device back to the caller as the activity result. start
 * launches it for a result with request code 200. finishWithDevice returns RESULT_OK with device
 * extras, and cancel returns RESULT_CANCELED. While resumed, it listens on EventBus for connection
 * states and jumps to the success screen on CONNECTED.
 */
package com.garvenia.robots.screens.pairing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ble.ConnectionState
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import pairing.SelectedDeviceExtras
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.pairing.ScanFragment
import app.pairing.StartPairingFragment
import pairing2.DeviceListFragment
import app.ui.pairing.ChooseFromListFragment
import app.ui.pairing.PairingSuccessFragment

class PairingActivity : AppCompatActivity() {

    /**
     * FAILURE maps to ChooseFromListFragment, so a failure leads back to picking from a list
     * rather than to a dedicated error screen.
     */
    enum class FragmentType {
        START,
        SCAN,
        SUCCESS,
        FAILURE,
        LIST
    }

    fun cancel() {
        // The result is set before finish so that the caller receives the cancellation; the fade
        // matches onBackPressed.
        setResult(Activity.RESULT_CANCELED)
        finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * Every call builds a fresh fragment instance, even for the type already on screen, and
     * replaces the container's contents with it.
     */
    fun showFragment(fragmentType: FragmentType, bundle: Bundle? = null, animate: Boolean = true) {
        val fragment = when (fragmentType) {
            FragmentType.START -> StartPairingFragment()
            FragmentType.SCAN -> ScanFragment()
            FragmentType.SUCCESS -> PairingSuccessFragment()
            FragmentType.FAILURE -> ChooseFromListFragment()
            FragmentType.LIST -> DeviceListFragment()
        }

        // Without a bundle, the new fragment keeps its default arguments.
        bundle?.let { fragment.arguments = bundle }

        val transaction = supportFragmentManager
                .beginTransaction()

        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left)
        }

        transaction.replace(R.id.fragmentContainer, fragment).commit()
    }

    fun finishWithDevice(device: Device?) {
        // For a null device no result is set, so the caller gets the activity's default
        // RESULT_CANCELED.
        device?.let {
            setResult(Activity.RESULT_OK, SelectedDeviceExtras.toIntent(device))
        }
        finish()
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) {
        val state = change.first

            // Every CONNECTED event shows a new success fragment, even if one is already showing;
            // all other states are ignored.
            when(state) {
                ConnectionState.CONNECTED -> showFragment(PairingActivity.FragmentType.SUCCESS, animate = true)
                else -> {}
            }
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing)
        showFragment(FragmentType.START, animate = false)
        // When the service is reconnecting or already has a version, the screen closes at once,
        // even though the START fragment was already queued.
        if (RobotConnectionService.reconnecting || RobotConnectionService.version != null) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // EventBus delivery is limited to the resumed period, so state changes that happen while
        // the activity is paused are not seen.
        EventBus.getDefault().register(this)
    }

    companion object {
        fun start(activity: Activity?) {
            // Request code 200 identifies this screen's result in the caller's onActivityResult; a
            // null activity makes both calls do nothing.
            activity?.startActivityForResult(Intent(activity, PairingActivity::class.java), 200)
            activity?.overridePendingTransition(R.anim.fade_in, 0)
        }

    }
}
