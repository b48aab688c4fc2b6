/*
 * Runs the handshake step of robot pairing by swapping fragments in one container. It moves to a
 * success screen once the connection service reports a hardware version, and to a failure screen
 * when the connection drops. Events from the default EventBus arrive on the main thread, and only
 * between onResume and onPause. handshakeDone becomes true whenever the success screen is shown,
 * whether from onCreate or from the version event.
 */
package com.garvenia.robots.screens.pairing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ble.ConnectionState
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import pairing.SelectedDeviceExtras
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.pairing.HandshakeFragment
import app.ui.pairing.FailureFragment
import app.ui.pairing.PairingSuccessFragment
import app.robot.NullRobotConnector
import app.support.HardwareVersionEvent
import base.PairingHost

class HandshakeActivity : AppCompatActivity() {

    /**
     * Replaces the contents of fragmentContainer, so only one step is visible at a time. Arguments
     * are set only for a non-null bundle, so any arguments the fragment already had are otherwise
     * kept.
     */
    fun showFragment(fragment: Fragment, bundle: Bundle? = null, animate: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }

        if (bundle != null) {
            fragment.arguments = bundle
        }
        transaction.replace(R.id.fragmentContainer, fragment).commit()
    }

    /**
     * Set only right after the success fragment is shown, and never set back to false in this
     * class.
     */
    private var handshakeDone = false

    val isHandshakeDone: Boolean
        get() = handshakeDone

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleHandshakeEnd(version: HardwareVersionEvent) {
        // The event's payload is not read; the outcome depends only on
        // RobotConnectionService.version, where null closes the screen.
        if (RobotConnectionService.version != null) {
            // The success fragment receives the device from NullRobotConnector, packed into
            // arguments by SelectedDeviceExtras.
            showFragment(PairingSuccessFragment(), SelectedDeviceExtras.toBundle(NullRobotConnector.device))
            handshakeDone = true
        } else {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) {
        val state = change.first
        println("DEBUG STATE:" + state)
        // Only DISCONNECTED and FORGOTTEN lead to the failure screen; any other state leaves the
        // current fragment in place, and the String half of the pair is ignored.
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.FORGOTTEN) {
            showFragment(FailureFragment())
        }
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE
    // -------------------------------------------------------------------------

    public override fun onBackPressed() {
        super.onBackPressed()
        // A 0 enter animation and fade_out for this screen mirror the fade_in used in start.
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handshake)
        showFragment(HandshakeFragment(), animate = false)
        // Events posted before registration in onResume are not received, so a version that is
        // already known is checked here. The success screen then replaces the handshake fragment
        // queued just above.
        if (RobotConnectionService.version != null) {
            showFragment(PairingSuccessFragment(), SelectedDeviceExtras.toBundle(NullRobotConnector.device))
            handshakeDone = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume, so this activity is registered exactly once while it
        // is in the foreground.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /** "Try again" (FailureFragment): the robot chosen there is paired on a new handshake screen, and this one closes. */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the request or result code, the result goes to PairingHost.pairChosen and this
        // screen then closes.
        PairingHost.pairChosen(this, requestCode, resultCode, data)
        finish()
    }

    companion object {
        fun start(activity: Activity?) {
            // Starts the activity without asking for a result; a null activity makes both calls do
            // nothing.
            activity?.startActivity(Intent(activity, HandshakeActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, 0)
        }

    }
}
