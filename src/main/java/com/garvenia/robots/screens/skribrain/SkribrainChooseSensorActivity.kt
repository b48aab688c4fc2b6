/*
 * Shows sensor buttons for the current robot type and, through SkribrainChoosePortActivity, lets
 * the user add or remove a port for the chosen sensor in the robot info. start collects the
 * project ids of the main and interrupt programs as used ports and launches this screen from a
 * fragment. Each button opens the port screen, whose result arrives in onActivityResult.
 * handleResult applies the change to robotInfo, marks a result as pending and shows a confirmation
 * dialog, after which finish returns the edited robot info with RESULT_OK.
 */
package com.garvenia.robots.screens.skribrain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import base.PairingHost
import app.blocks.BlockProgram
import app.editor.views.setDebouncedClickListener
import app.model.Port
import app.model.RobotInfo
import app.model.RobotType
import app.model.SensorType
import app.project.RobotApi
import app.res.ids.ViewIds
import app.sensor.SensorConfirmationDialog

import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.SimpleActionBar

class SkribrainChooseSensorActivity : PairingHost() {
    /**
     * Same cache as in the port screen: views by id, with null lookups not stored.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun setupActionBar() {
        super.setupActionBar()

        findViewCached<SimpleActionBar>(ViewIds.actionBar)?.run {
            setButtonClickListener { v -> onActionBarButtonClicked(v) }
            setLeftButtonVisible(true)
            setTitle(R.string.Skribrain)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(viewId: Int): T? =
        (viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }) as T?

    private val usedPorts: List<String> by lazy {
        intent.getStringArrayListExtra(USED_PORTS_ARG) ?: arrayListOf()
    }

    private val robotInfo: RobotInfo? by lazy { intent.getSerializableExtra(ROBOT_INFO_ARG) as? RobotInfo }
    /**
     * Set once a port change was applied; finish attaches the robot info only while this is true
     * and editing is allowed.
     */
    private var resultPending = false
    private val canEdit by lazy { intent.getBooleanExtra(CAN_EDIT_ARG, false) }

    companion object {
        private const val USED_PORTS_ARG = "--used-ports--"
        private const val ROBOT_INFO_ARG = "--robot-info--"
        /**
         * Public because the port screen launches with CHOOSE_PORT_REQUEST_CODE, so its result
         * reaches onActivityResult below.
         */
        const val CAN_EDIT_ARG = "--can-edit--"
        const val CHOOSE_PORT_REQUEST_CODE = 350
        private const val BACK_TO_MY_PROGRAM_ARG = "--back-to-my-program--"
        private const val PORT_TO_ADD_ARG = "--port-to-add--"
        private const val PORT_TO_REMOVE_ARG = "--port-to-remove--"
        private const val SENSOR_TYPE_ARG = "--sensor-type--"

        private fun createIntent(
            context: Context?,
            usedPorts: Set<String>,
            robotInfo: RobotInfo,
            canEdit: Boolean,
        ) =
            Intent(context, SkribrainChooseSensorActivity::class.java).apply {
                putExtra(USED_PORTS_ARG, ArrayList(usedPorts))
                putExtra(ROBOT_INFO_ARG, robotInfo)
                putExtra(CAN_EDIT_ARG, canEdit)
            }

        fun start(
            fragment: Fragment,
            mainProgram: BlockProgram,
            interruptProgram: BlockProgram,
            robotInfo: RobotInfo,
            canEdit: Boolean
        ) {
            // The two id sets are united, so an id used by both programs is passed once.
            val usedPorts = mainProgram.getProjectIds() + interruptProgram.getProjectIds()

            // The fragment receives this screen's result under request code 101.
            fragment.startActivityForResult(
                createIntent(
                    fragment.context,
                    usedPorts,
                    robotInfo,
                    canEdit
                ),
                101
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the two robot types shown get a layout. For any other, no content view is set, the
        // button lookups return null and no button gets a listener.
        val rId = when (RobotApi.getInstance().robotInfo) {
            RobotType.SkriController -> R.layout.activity_skribrain_choose_sensor_skricontroller
            RobotType.Skribot -> R.layout.activity_skribrain_choose_sensor_skribot
            else -> null
        }

        rId?.let {
            setContentView(it)
        }

        setupSensorButtons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CHOOSE_PORT_REQUEST_CODE -> {
                // Cancelled results and results without data are ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleResult(data)
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun setupSensorButtons() {
        // Each button opens the port picker for one fixed sensor type.
        findViewCached<AppCompatImageView>(ViewIds.distanceButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.DISTANCE)
        }

        findViewCached<AppCompatImageView>(ViewIds.engineButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.ENGINE)
        }

        findViewCached<AppCompatImageView>(ViewIds.ledButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.LED)
        }

        findViewCached<AppCompatImageView>(ViewIds.gripperButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.GRIPPER)
        }

        findViewCached<AppCompatImageView>(ViewIds.contrastButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.CONTRAST)
        }

        findViewCached<AppCompatImageView>(ViewIds.servoButton)?.setDebouncedClickListener {
            openPortPicker(SensorType.SERVO)
        }
    }

    private fun openPortPicker(sensorType: SensorType) {
        // Without robot info from the intent, taps open nothing.
        robotInfo?.let { info ->
            SkribrainChoosePortActivity.start(this, sensorType, info, usedPorts, canEdit)
        }
    }

    private fun handleResult(data: Intent) {
        // In view-only mode every returned result is dropped, even the request to go back to the
        // program.
        if (!canEdit) return

        // Unless an earlier change already set resultPending, finishing here returns no robot
        // info.
        if (data.getBooleanExtra(BACK_TO_MY_PROGRAM_ARG, false)) {
            finish()
            return
        }

        val sensorType = data.getSerializableExtra(SENSOR_TYPE_ARG) as? SensorType
        val pta = data.getParcelableExtra<Parcelable>(PORT_TO_ADD_ARG) as? Port
        val ptr = data.getParcelableExtra<Parcelable>(PORT_TO_REMOVE_ARG) as? Port

        // The port screen sends one port and a null for the other, so only one of these branches
        // runs; a missing sensor type skips both.
        if (sensorType != null && pta != null) {
            robotInfo?.addPort(pta)
        }

        if (sensorType != null && ptr != null) {
            robotInfo?.removePort(ptr)
        }

        // Example: an add result with a sensor type and a port runs addPort, sets resultPending
        // and shows the dialog; its callback calls finish, which puts the updated robotInfo into
        // the result.
        if (sensorType != null && (pta != null || ptr != null)) {
            // mark that we want to return a result after displaying confirmation dialog and closing activity
            resultPending = true

            val dialog = SensorConfirmationDialog(this, sensorType) {
                finish()
            }
            dialog.show()
        }
    }

    /**
     * Any finish after a change reports RESULT_OK with robotInfo, including one from the dialog
     * callback. Otherwise no result is set and the caller gets RESULT_CANCELED.
     */
    override fun finish() {
        if (resultPending && canEdit) {
            val intent = Intent().apply {
                putExtra(ROBOT_INFO_ARG, robotInfo)
            }
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }
}
