/*
 * Lets the user pick a port on a motherboard view for one sensor type and reports the choice to
 * the activity that started it. start passes the sensor type, robot info, names of ports used by
 * programs and an edit flag, which are read lazily from the intent. onCreate shows the sensor icon
 * and feeds the motherboard. A port click either shows a confirmation dialog or ends the screen
 * with RESULT_OK, carrying the port to add or remove plus the sensor type, or a flag asking the
 * caller to go back to the program.
 */
package com.garvenia.robots.screens.skribrain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import base.PairingHost

import app.model.Port
import app.model.RobotInfo
import app.model.SensorType
import app.res.ids.ViewIds

import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.MotherboardView
import com.garvenia.robots.common.views.RoundedImageView
import com.garvenia.robots.common.views.actionBar.SimpleActionBar

import dialog.ConfirmationDialog

class SkribrainChoosePortActivity : PairingHost() {
    /**
     * Views keyed by id so repeated lookups skip findViewById; ids that resolve to null are not
     * stored and are looked up again.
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

    /**
     * The cast to T is unchecked, so asking for the wrong view class fails only where the result
     * is used as that class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(viewId: Int): T? =
        (viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }) as T?

    private val usedPorts: List<String> by lazy {
        // A missing extra gives an empty list, so no port counts as used and removal is never
        // blocked.
        intent.getStringArrayListExtra(USED_PORTS_ARG) ?: arrayListOf()
    }

    private val sensorType: SensorType? by lazy { intent?.getSerializableExtra(SENSOR_TYPE_ARG) as? SensorType }

    private val robotInfo: RobotInfo? by lazy { intent?.getSerializableExtra(ROBOT_INFO_ARG) as? RobotInfo }
    private val canEdit by lazy { intent.getBooleanExtra(CAN_EDIT_ARG, false) }

    /**
     * These keys must match the same-named keys in SkribrainChooseSensorActivity, which reads this
     * screen's result with them.
     */
    companion object {
        private const val SENSOR_TYPE_ARG = "--sensor-type--"
        private const val USED_PORTS_ARG = "--used-ports--"
        private const val ROBOT_INFO_ARG = "--robot-info--"
        private const val CAN_EDIT_ARG = "--can-edit--"
        private const val BACK_TO_MY_PROGRAM_ARG = "--back-to-my-program--"
        private const val PORT_TO_ADD_ARG = "--port-to-add--"
        private const val PORT_TO_REMOVE_ARG = "--port-to-remove--"

        private fun createIntent(
            context: Context,
            sensorType: SensorType,
            robotInfo: RobotInfo,
            usedPorts: List<String>,
            canEdit: Boolean
        ) =
            Intent(context, SkribrainChoosePortActivity::class.java).apply {
                putExtra(SENSOR_TYPE_ARG, sensorType)
                putExtra(ROBOT_INFO_ARG, robotInfo)
                putExtra(USED_PORTS_ARG, ArrayList(usedPorts))
                putExtra(CAN_EDIT_ARG, canEdit)
            }

        fun start(
            activity: Activity?,
            sensorType: SensorType,
            robotInfo: RobotInfo,
            usedPorts: List<String>,
            canEdit: Boolean
        ) {
            // A null activity starts nothing; the request code is the one
            // SkribrainChooseSensorActivity.onActivityResult checks before handling the result.
            activity?.startActivityForResult(
                createIntent(activity, sensorType, robotInfo, usedPorts, canEdit),
                SkribrainChooseSensorActivity.CHOOSE_PORT_REQUEST_CODE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skribrain_choose_port)

        // Without a sensor type extra neither the image nor the motherboard is set up.
        sensorType?.let { sensor ->
            setupSensorImage(sensor)
            setupMotherboard(sensor)
        }
    }

    private fun setupSensorImage(sensorType: SensorType) {
        findViewCached<RoundedImageView>(ViewIds.sensorImage)?.setBackgroundColor(
            ContextCompat.getColor(this, sensorType.color)
        )
        findViewCached<RoundedImageView>(ViewIds.sensorImage)?.setImageResource(sensorType.icon)
    }

    private fun setupMotherboard(sensorType: SensorType) {
        // Without robot info no click listener is set, so port clicks do nothing.
        robotInfo?.let {
            findViewCached<MotherboardView>(ViewIds.motherboard)?.setSensorData(sensorType, it, canEdit)

            findViewCached<MotherboardView>(ViewIds.motherboard)?.portClickListener = { p, a ->
                portClickListener(p, a)
            }
        }
    }

    /**
     * Removal is blocked with a dialog when the port's name is in usedPorts; one of that dialog's
     * callbacks finishes this screen with no result set. Adding is blocked when the mapped name is
     * already among the robot's port names.
     */
    private fun portClickListener(port: Port, action: MotherboardView.PortSelectionAction) {
        if (action == MotherboardView.PortSelectionAction.Remove) {
            if (usedPorts.contains(port.name)) {
                val dialog = ConfirmationDialog(
                    this@SkribrainChoosePortActivity,
                    R.string.sensor_in_use_error_text,
                    R.string.choose_another_port,
                    R.string.cancel,
                    { /* do nothing */ },
                    { finish() }
                )
                dialog.show()
            } else {
                returnPortChange(null, port)
            }
        } else {
            // check if something is already connected
            val portName = Port.nameMap[port.name]
            // If nameMap has no entry for the port, the check is skipped and the port is returned
            // for adding.
            if (portName != null && robotInfo?.portNames?.contains(portName) == true) {
                val dialog = ConfirmationDialog(
                    this@SkribrainChoosePortActivity,
                    R.string.port_in_use_error_text,
                    R.string.Go_to_programming,
                    R.string.cancel,
                    {
                        returnToProgram()
                    },
                    {}
                )
                dialog.show()
            } else {
                returnPortChange(port, null)
            }
        }
    }

    /**
     * In every call made here exactly one port is non-null; the sensor type lets the caller apply
     * and confirm the change.
     */
    private fun returnPortChange(portToAdd: Port?, portToRemove: Port?) {
        val intent = Intent().apply {
            putExtra(PORT_TO_ADD_ARG, portToAdd)
            putExtra(PORT_TO_REMOVE_ARG, portToRemove)
            putExtra(SENSOR_TYPE_ARG, sensorType)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The caller finishes itself on this flag, but only when editing is enabled.
     */
    private fun returnToProgram() {
        val intent = Intent().apply {
            putExtra(BACK_TO_MY_PROGRAM_ARG, true)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
