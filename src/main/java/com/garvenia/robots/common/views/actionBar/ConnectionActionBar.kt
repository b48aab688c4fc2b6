/*
 * An abstract action bar view that shows a screen title, a robot connection indicator and a
 * battery icon, and keeps them in step with events from the default EventBus. Subclasses call
 * inflateLayout to add their layout; the left button and battery icon then report clicks through
 * one listener that takes a view id. On attach the bar registers with the bus and posts a
 * RefreshEvent, and on detach it unregisters. Connection, hardware-version and ready-state events
 * also move the RobotController navbar state between NOT_READY and RUN.
 */
package com.garvenia.robots.common.views.actionBar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import base.PairingHost
import app.ble.ConnectionState
import app.editor.views.setDebouncedClickListener
import app.model.RobotType
import app.program.RobotController
import app.program.RobotController.NavbarState
import app.res.ids.ViewIds
import app.support.BatteryEvent
import app.support.HardwareVersionEvent
import app.support.ReadyStateEvent
import app.support.RefreshEvent

import com.daftmobile.Skribots.v2.R

import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.pairing.PairingActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class ConnectionActionBar : FrameLayout {
    /**
     * Lazy, so RobotController.value is read on first use rather than while the view is being
     * constructed.
     */
    private val programViewModel by lazy { RobotController.value }
    protected var mButtonClickListener: ((viewId: Int) -> Unit)? = null
    /**
     * A property setter named setButtonClickListener would clash on the JVM with the function of
     * that name below, so the setter is renamed.
     */
    @set:JvmName("assignButtonClickListener")
    var buttonClickListener by this::mButtonClickListener

    fun setTitle(@StringRes textId: Int) {
        findViewById<AppCompatTextView>(ViewIds.title)?.setText(textId)
    }

    fun setTitle(title: String?) {
        findViewById<AppCompatTextView>(ViewIds.title)?.text = title ?: ""
    }

    /**
     * Inflating with a null root ignores the layout's own root params; width is always
     * MATCH_PARENT and height is the given value. Listeners are wired only after addView, because
     * findViewById searches the children.
     */
    protected fun inflateLayout(@LayoutRes layoutId: Int, layoutHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        addView(
                View.inflate(context, layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                layoutHeight
        )

        setupButtonListeners()

        // Only layouts that contain the indicator get the default pairing click. It does nothing
        // when the context is not a PairingHost.
        if (findViewById<AppCompatImageView>(ViewIds.connectionIndicator) != null) {
            setConnectionIndicatorListener { _ ->
                (context as? PairingHost)?.let { host -> PairingActivity.start(host) }
            }
        }
    }

    private fun setupButtonListeners() {
        findViewById<AppCompatImageView>(ViewIds.leftButton)?.apply {
            // The clicked view's id is passed on, so one listener can tell the left button from
            // the battery icon.
            setDebouncedClickListener {
                mButtonClickListener?.invoke(it.id)
            }
        }
        findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.apply {
            setDebouncedClickListener {
                mButtonClickListener?.invoke(it.id)
            }
        }
    }

    fun postStateEvent() {
        EventBus.getDefault().post(RefreshEvent())
    }

    fun setLeftButtonVisible(isVisible: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.leftButton)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setButtonClickListener(listener: (viewId: Int) -> Unit) {
        mButtonClickListener = listener
    }

    private fun notifyShowRobotInfo() {
        mButtonClickListener?.invoke(R.id.show_robot_info)
    }

    private fun setConnectionIndicator(@DrawableRes imageId: Int) {
        // This call has no null check, so the layout must contain the indicator before
        // updateConnectionState runs.
        findViewById<AppCompatImageView>(ViewIds.connectionIndicator).setImageResource(imageId)
    }

    private fun setConnectionIndicatorListener(listener: (view: View) -> Unit) {
        findViewById<AppCompatImageView>(ViewIds.connectionIndicator)?.setDebouncedClickListener(listener)
    }

    protected open fun updateTitle(name: String) {
        setTitle(name)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBatteryStateChanged(battery: BatteryEvent) {
        // Each branch checks an upper bound. For example, 24 maps to 0n, 25 to 1n, 74 to 2n, and
        // 75 or more to 3n. Negative levels fall into the first branch.
        when {
            battery.level < 25 -> findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.setImageResource(R.drawable.ic_battery_0n)
            battery.level < 50 -> findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.setImageResource(R.drawable.ic_battery_1n)
            battery.level < 75 -> findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.setImageResource(R.drawable.ic_battery_2n)
            else -> findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.setImageResource(R.drawable.ic_battery_3n)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) {
        // The title comes from the pair's second value and the connection state from its first.
        updateTitle(change.second)
        updateConnectionState(change.first)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleHardwareVersion(version: HardwareVersionEvent) {
        // A null hardware version is ignored. Any non-null version marks the robot as connected
        // and sets the navbar to RUN.
        version.hardwareVersion?.let {
            updateConnectionState(ConnectionState.CONNECTED)
            programViewModel.setNavbarState(NavbarState.RUN)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleReadyStateChanged(battery: ReadyStateEvent) {
        // The navbar only moves from NOT_READY to RUN here; any other current state is left
        // unchanged.
        if (programViewModel.navbarStateSubject.value == NavbarState.NOT_READY) {
            programViewModel.setNavbarState(NavbarState.RUN)
        }
    }

    fun updateConnectionState(change: ConnectionState) {
        // Any robot type other than Skribot uses the controller icon set.
        val connectedIcon =
                if (RobotConnectionService.robotType == RobotType.Skribot)
                    R.drawable.ic_skribot_connected else R.drawable.ic_skricontroller_connected
        val connectingIcon =
                if (RobotConnectionService.robotType == RobotType.Skribot)
                    R.drawable.ic_skribot_connecting else R.drawable.ic_skricontroller_connecting
        val disconnectedIcon =
                if (RobotConnectionService.robotType == RobotType.Skribot)
                    R.drawable.ic_skribot_disconnected else R.drawable.ic_skricontroller_disconnected

        // While the robot is connected or in transition, an indicator click reports
        // R.id.show_robot_info through the button listener. When it is disconnected or forgotten,
        // the click opens pairing instead. CONNECTING and DISCONNECTING leave the battery icon's
        // visibility as it was.
        when (change) {
            ConnectionState.CONNECTED -> {
                setConnectionIndicator(connectedIcon)
                setConnectionIndicatorListener {
                    notifyShowRobotInfo()
                }
                findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.visibility = View.VISIBLE
            }
            ConnectionState.DISCONNECTED -> {
                setConnectionIndicator(disconnectedIcon)
                setConnectionIndicatorListener {
                    (context as? PairingHost)?.let { host -> PairingActivity.start(host) }
                }
                programViewModel.setNavbarState(NavbarState.NOT_READY)
                findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.visibility = View.GONE
            }
            ConnectionState.CONNECTING, ConnectionState.DISCONNECTING -> {
                setConnectionIndicator(connectingIcon)
                setConnectionIndicatorListener {
                    notifyShowRobotInfo()
                }
            }
            ConnectionState.FORGOTTEN ->{
                setConnectionIndicator(R.drawable.ic_not_connected)
                setConnectionIndicatorListener {
                    (context as? PairingHost)?.let { host -> PairingActivity.start(host) }
                }
                findViewById<AppCompatImageView>(ViewIds.batteryIcon)?.visibility = View.GONE

                programViewModel.setNavbarState(NavbarState.NOT_READY)
            }

            else -> {
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering before posting lets any replies to the refresh reach this bar. Those replies
        // are delivered on the main thread.
        EventBus.getDefault().register(this)
        postStateEvent()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering stops the bus from calling into, and holding on to, a detached view.
        EventBus.getDefault().unregister(this)
    }
}
