/*
 * Shows the program editor for the project chosen at launch. The companion launcher stores the
 * project and robot info before it starts the activity, and onCreate reads the current state
 * through the session's RobotApi.Default() to decide which tutorial screens to open. Action bar
 * clicks go through one visibility check and are then routed to the embedded ProgramFragment, with
 * back and unknown ids also passed to the base class. From onStart to onStop the activity gets
 * error and retry events from the default EventBus on the main thread.
 */
package com.garvenia.robots.screens.robot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import base.BaseActivity
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.ConnectionActionBar
import com.garvenia.robots.common.views.actionBar.ProgramActionBar
import com.garvenia.robots.screens.program.ProgramFragment
import com.garvenia.robots.screens.tutorial.TutorialActivity
import kotlinx.android.synthetic.main.activity_robot.*
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.program.RobotController
import app.project.RobotApi
import app.robot.RobotInfoProvider
import app.support.ErrorEvent
import app.support.ReconnectEvent
import app.support.RetryEvent
import firmware.update.FirmwareErrorDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RobotActivity : BaseActivity() {

    /**
     * Created lazily on first access, which happens in onCreate when the project type is read.
     */
    val session: RobotApi by lazy {
        RobotApi.Default()
    }

    override fun onActionBarButtonClicked(buttonId: Int) {
        // Clicks on buttons that exist but are not visible are ignored.
        if ((findViewById<View>(buttonId)?.visibility ?: View.VISIBLE) == View.VISIBLE) {
            // A button id with no view in the layout falls back to VISIBLE, so its click is still
            // dispatched.
            when (buttonId) {
                // The serial connection is retried before the base class handles the back action.
                R.id.ab_back_btn -> {
                    programFragment.retryConnectSerial()
                    super.onActionBarButtonClicked(buttonId)
                }
                R.id.ab_battery_btn -> super.onActionBarButtonClicked(buttonId)
                R.id.ab_trash_btn -> programFragment.clearProgram()
                R.id.ab_play_btn -> programFragment.retryConnect()
                R.id.ab_undo_btn -> programFragment.sendSelectedSensorBlock()
                R.id.ab_redo_btn -> programFragment.sendLastSensorBlock()
                R.id.ab_stop_btn -> programFragment.retryConnectSerial()
                else -> {
                    programFragment.retryConnectSerial()
                    super.onActionBarButtonClicked(buttonId)
                }
            }
        }
    }

    override fun setupActionBar() {
        super.setupActionBar()
        val bar: ConnectionActionBar? = programActionBar
        bar?.setLeftButtonVisible(true)
        // Bar clicks are routed back through onActionBarButtonClicked, so they also pass the
        // visibility check there.
        bar?.buttonClickListener = {
            onActionBarButtonClicked(it)
        }
    }

    fun setActionBarState(state: RobotController.NavbarState) {
        val bar: ProgramActionBar? = programActionBar
        bar?.updateState(state)
    }

    fun setActionBarVisibility(visibility: Pair<Boolean, Boolean>) {
        val bar: ProgramActionBar? = programActionBar
        bar?.updateButtonVisibility(visibility)
    }

    /**
     * The lookup only works after setContentView has inflated the fragment. The cast throws if no
     * ProgramFragment has that id.
     */
    private val programFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.programFragment) as ProgramFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_robot)

        // The two checks are independent, so a project can open both tutorial screens.
        if (session.currentState.projectType == ProjectType.ExampleBlock) {
            TutorialActivity.showExampleTutorial(this)
        }

        if (session.currentState.robotType == RobotType.SkriControllerProto) {
            TutorialActivity.showProtoPinConfig(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means events posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * The robot's firmware can't run the program that was sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirmwareError(event: ErrorEvent) {
        FirmwareErrorDialog(this).show()
    }

    /**
     * A send timed out twice: the connection service pairs the robot again, and the send is
     * repeated once it is connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetry(event: RetryEvent) {
        // The retry is passed on as a ReconnectEvent on the same default bus.
        EventBus.getDefault().post(ReconnectEvent())
    }

    companion object Launcher {
        private fun getLaunchIntent(context: Context) =
                Intent(context, RobotActivity::class.java)

        /**
         * The state and robot info are set before startActivity, so onCreate finds them already in
         * place.
         */
        fun start(context: Context, project: Project, isExample: Boolean) {
            RobotApi.Default().setCurrentState(project, isExample)
            RobotInfoProvider.setRobotInfo(project.robot.info)
            context.startActivity(getLaunchIntent(context))
        }
    }
}
