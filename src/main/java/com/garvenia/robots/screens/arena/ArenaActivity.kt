/*
 * Hosts the robot arena screen. It reads the launch mode from the intent to title the action bar,
 * shows the radio buttons that fit the connected robot type, and swaps control fragments into
 * arena_content as the user picks a button. onCreate shows the buttons and the first fragment
 * before it sets the radio listener, so the default check does not cause a second swap. The screen
 * closes itself on resume whenever no robot is connected.
 */
package com.garvenia.robots.screens.arena

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import app.editor.views.setDebouncedClickListener
import led.arena.LedArenaFragment
import app.model.RobotType
import app.arena.joystick.MotorArenaFragment
import app.gripper.RiderArenaFragment
import app.servo.ServoArenaFragment
import com.garvenia.robots.screens.arena.music.MusicArenaFragment

class ArenaActivity : PairingHost() {

	/**
	 * Read once, on first access; a missing extra or one that is not a Mode yields null.
	 */
	private val modeHolder: Lazy<Launcher.Mode?> = lazy {
		intent?.getSerializableExtra("--mode--") as? Launcher.Mode
	}
	private val mode: Launcher.Mode? get() = modeHolder.value

	/**
	 * Only RIDER and MUSIC have titles; SERVO, LED, ENGINE and a null mode all give 0.
	 */
	private val titleResId: Int
		get() = when (mode) {
			Launcher.Mode.RIDER -> R.string.Rider_arena_screen_title
			Launcher.Mode.MUSIC -> R.string.Music_arena_screen_title
			else -> 0
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		disableBatteryOptimization()
		setContentView(R.layout.activity_arena)
		// ChromeOS devices get a hint to switch to fullscreen instead of the fullscreen button
		if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
			findViewById<AppCompatTextView>(R.id.fullscreen_text)?.setText(R.string.Please_go_fullscreen_text)
			findViewById<AppCompatImageView>(R.id.fullscreen_image)?.setImageResource(R.drawable.ic_chromeos_fullscreen)
			findViewById<VectorCompatTextView>(R.id.fullscreen_button)?.visibility = View.GONE
		}
		findViewById<VectorCompatTextView>(R.id.fullscreen_button)?.setDebouncedClickListener {
			gotoFullScreen()
		}
		// Runs before the radio listener exists, so the default button it checks shows no
		// fragment; the when below shows the matching one instead.
		updateModeButtons()
		// Stops before any fragment is shown when the layout has no arena_content, the container
		// that showFragment replaces into.
		findViewById<FrameLayout>(R.id.arena_content) ?: return
		// Skribot starts on RiderArenaFragment and SkriController on MotorArenaFragment, matching
		// the buttons updateModeButtons checked; other robot types show no fragment.
		when (RobotConnectionService.robotType) {
			RobotType.Skribot -> showFragment(RiderArenaFragment())
			RobotType.SkriController -> showFragment(MotorArenaFragment())
			else -> {}
		}
		// Landscape enters fullscreen, and any other orientation leaves it.
		if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gotoFullScreen()
		} else {
			leaveFullScreen()
		}
		// Each newly checked button swaps in a fresh fragment; the music button is never shown or
		// hidden by updateModeButtons.
		findViewById<RadioGroup>(R.id.arena_radio_group).setOnCheckedChangeListener { group, checkedId ->
			when (checkedId) {
				R.id.arena_engine_check -> showFragment(MotorArenaFragment())
				R.id.arena_LED_check -> showFragment(LedArenaFragment())
				R.id.arena_servo_check -> showFragment(ServoArenaFragment())
				R.id.arena_skribot_check -> showFragment(RiderArenaFragment())
				R.id.arena_music_check -> showFragment(MusicArenaFragment())
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Returning to the screen after the robot has disconnected closes it.
		if (RobotConnectionService.connectedRobot() == null) {
			finish()
		}
	}

	/**
	 * Skribot gets the rider and LED buttons, SkriController the LED, engine and servo buttons,
	 * each with one default checked; other types leave the layout as it is.
	 */
	fun updateModeButtons() {
		when (RobotConnectionService.robotType) {
			RobotType.Skribot -> {
				findViewById<RadioButton>(R.id.arena_skribot_check)?.visibility = View.VISIBLE
				findViewById<RadioButton>(R.id.arena_LED_check)?.visibility = View.VISIBLE
				findViewById<RadioButton>(R.id.arena_engine_check)?.visibility = View.GONE
				findViewById<RadioButton>(R.id.arena_servo_check)?.visibility = View.GONE
				findViewById<RadioButton>(R.id.arena_skribot_check)?.isChecked = true
			}
			RobotType.SkriController -> {
				findViewById<RadioButton>(R.id.arena_skribot_check)?.visibility = View.GONE
				findViewById<RadioButton>(R.id.arena_LED_check)?.visibility = View.VISIBLE
				findViewById<RadioButton>(R.id.arena_engine_check)?.visibility = View.VISIBLE
				findViewById<RadioButton>(R.id.arena_servo_check)?.visibility = View.VISIBLE
				findViewById<RadioButton>(R.id.arena_engine_check)?.isChecked = true
			}
			else -> {}
		}
	}

	override fun setupActionBar() {
		super.setupActionBar()
		val actionBar = findViewById<SimpleActionBar>(R.id.actionBar) ?: return
		actionBar.setLeftButtonVisible(true)
		actionBar.setTitle(titleResId)
		actionBar.setButtonClickListener(::onActionBarButtonClicked)
	}

	/**
	 * Runs the transaction at once so the new fragment is in place when this returns; an exception
	 * from that is printed and not rethrown.
	 */
	private fun showFragment(fragment: Fragment) {
		supportFragmentManager.beginTransaction()
			.replace(R.id.arena_content, fragment)
			.commit()
		try {
			supportFragmentManager.executePendingTransactions()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	companion object Launcher {

		/**
		 * Without a mode argument the screen opens as RIDER.
		 */
		fun start(context: Context, mode: Mode = Mode.RIDER) {
			context.startActivity(createIntent(context, mode))
		}

		private fun createIntent(context: Context, mode: Mode): Intent {
			return Intent(context, ArenaActivity::class.java).apply {
				// Stored as a Serializable enum under the key that modeHolder reads back.
				putExtra("--mode--", mode)
			}
		}

		enum class Mode {
			RIDER, MUSIC, SERVO, LED, ENGINE
		}
	}
}
