package base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity

/**
 * The base of the app's screens. Once the screen's layout is set, setupActionBar() wires its
 * action bar; the bar's buttons report their view id to onActionBarButtonClicked().
 */
open class BaseActivity : AppCompatActivity() {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupActionBar()
    }

    open fun setupActionBar() {}

    /**
     * The left button goes back; the battery icon and the connection indicator of a connected
     * robot open the robot info screen. Other ids are the screen's own.
     */
    open fun onActionBarButtonClicked(buttonId: Int) {
        when (buttonId) {
            ViewIds.leftButton -> onBackPressed()
            ViewIds.batteryIcon, R.id.show_robot_info -> RobotInfoActivity.start(this)
        }
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun gotoFullScreen() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    @Suppress("DEPRECATION")
    fun leaveFullScreen() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Asks the user to let the app run unrestricted, so the robot connection survives in the
     * background; nothing happens when it already may.
     */
    fun disableBatteryOptimization() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
        }
    }
}
