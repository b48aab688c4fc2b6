/*
 * Hosts the home screen: it wires the buttons to arena, projects and tasks and checks for BLE
 * support on each resume. On launch it fetches installer settings from the update server on a
 * background thread. That fetch stores a voltage threshold and a firmware URL in
 * RobotConnectionService and may offer an app update. findViewCached memoises the view lookups
 * used by the button and action bar setup. firmwareCheck is registered with EventBus in onCreate
 * and unregistered in onDestroy, and the connection service is stopped when the screen is
 * destroyed.
 */
package com.garvenia.robots.screens.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.arena.ArenaActivity
import com.garvenia.robots.screens.pairing.PairingActivity
import com.garvenia.robots.screens.projects.ProjectsActivity
import com.garvenia.robots.screens.tutorial.TutorialActivity
import com.garvenia.robots.screens.tasks.TaskListActivity
import app.dialogs.NotConnectedDialog
import app.res.ids.ViewIds
import io.reactivex.disposables.CompositeDisposable
import java.net.URL
import app.model.RobotType
import app.core.ServerSettings
import org.json.JSONObject
import app.support.hasBluetoothLe
import firmware.update.AppUpdateDialog
import firmware.update.FirmwareCheck
import org.greenrobot.eventbus.EventBus
import app.editor.views.setDebouncedClickListener

class HomeActivity : PairingHost() {
    private val connectionHelper = CompositeDisposable()
    private val firmwareCheck = FirmwareCheck(this)
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Checks the cache first and calls findViewById only on a miss; a missing view is not cached,
     * so later calls retry. The cast to T is unchecked, so a wrong type fails only where the
     * caller uses the result.
     */
    fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            } else {
                return null
            }
        }

        @Suppress("UNCHECKED_CAST")
        return view as T
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Set before setContentView so the layout inflates with this theme.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_home)
        setupButtons()
        setupNothing()
        EventBus.getDefault().register(firmwareCheck)
        TutorialActivity.showMainOnboarding(this)
        // Network work cannot run on the main thread; any exception from the request or JSON
        // parsing is printed and dropped, and fields already assigned keep their new values.
        Thread {
            try {
                checkInstallerVersion()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun checkBleSupport() {
        // Checked on every resume, so the non-cancelable dialog comes back until the activity
        // closes; its only button finishes it.
        if (!hasBluetoothLe()) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.ble_not_supported_error)
                .setMessage(R.string.ble_not_supported_error_explanation)
                .setNegativeButton("Close", DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectionHelper.clear()
        EventBus.getDefault().unregister(firmwareCheck)
        // Stopping the service is wrapped so a failure there cannot break teardown.
        try {
            stopService(Intent(this, RobotConnectionService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        checkBleSupport()
    }

    private fun setupButtons() {
        findViewCached<AppCompatImageView>(ViewIds.remoteButton)?.setDebouncedClickListener {
            // SkriControllerProto gets a message instead of the arena or pairing flow.
            if (RobotConnectionService.robotType != RobotType.SkriControllerProto) {
                openArenaOrPair()
            } else
                AlertDialog.Builder(this)
                    .setMessage("Remote not available for SkriController Proto.").show()

        }
        findViewCached<AppCompatImageView>(ViewIds.projectsButton)?.setDebouncedClickListener {
            openProjects()
        }
        findViewCached<AppCompatImageView>(R.id.tasksButton)?.setDebouncedClickListener { startActivity(Intent(this, TaskListActivity::class.java)) }
    }

    private fun setupNothing() {

    }


    override fun setupActionBar() {
        super.setupActionBar()
        findViewCached<SimpleActionBar>(ViewIds.actionBar)?.let {
            // The left button is hidden; clicks go to onActionBarButtonClicked.
            it.setLeftButtonVisible(false)
            it.setButtonClickListener(::onActionBarButtonClicked)
        }
    }

    private fun openArenaOrPair() {
        // A non-null robot type is taken as connected; otherwise the dialog's result string is
        // checked for "Pair" to open pairing.
        if (RobotConnectionService.robotType != null) {
            ArenaActivity.start(this)
        } else {
            NotConnectedDialog(this) { result ->
                if (result.contains("Pair")) {
                    PairingActivity.start(this@HomeActivity)
                }
            }.show()
        }
    }

    private fun checkInstallerVersion() {
        if (isNetworkAvailable()) {
            val url = URL(ServerSettings.updatesBaseUrl + "/api/v2/installer")
            val openConnection = url.openConnection()
            openConnection.connectTimeout = 5 * 60 * 1000
            openConnection.connect()
            // The body is read through url.readBytes(), which reads the same address again.
            val jsonResponse = JSONObject(String(url.readBytes(), Charsets.UTF_8))
            // Both values come from the second element of the env array: its version becomes the
            // voltage threshold, and its url becomes the address startFirmwareDownload reads.
            RobotConnectionService.voltageThreshold =
                jsonResponse.getJSONArray("env").getJSONObject(1).getDouble("version").toFloat()
            RobotConnectionService.robotName =
                jsonResponse.getJSONArray("env").getJSONObject(1).getString("url")
            val installerVersionCode =
                jsonResponse.getJSONObject("mobile_app_versions").getInt("android")
            // A newer app version is available
            if (installerVersionCode > 123) {
                // Dialogs must be shown on the main thread, hence runOnUiThread from this worker.
                runOnUiThread {
                    AppUpdateDialog(this).show()
                }
            }


        } else {
            runOnUiThread {

                AlertDialog.Builder(
                    this
                ).setMessage("Internet connection required for Firmware update your robot may not work propearly.")
                    .show()
            }
        }
    }

    private fun openProjects() {
        ProjectsActivity.start(this)
    }
}
