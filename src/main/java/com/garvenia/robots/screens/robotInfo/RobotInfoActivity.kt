/*
 * Hosts the robot info screens in one activity by swapping fragments into a single container.
 * start launches it for a result with request code 200. onCreate shows the START fragment without
 * animation, and later navigation goes through showFragment, which picks a fragment for the
 * requested type and slides it in. closeWithTransition and the back button both end the activity
 * with a fade-out exit.
 */
package com.garvenia.robots.screens.robotInfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import app.robotinfo.RobotInfoSettingsFragment
import app.robotinfo.RobotInfoSettingsFragment2
import app.robotinfo.RobotInfoProtoFragment
import app.robotinfo.RobotInfoStartFragment
import app.model.RobotType
import app.quataTro.QuataTroFragment
import robotinfo.RobotInfoCalibrateFragment
import robotinfo2.RobotInfoDisconnectFragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService

class RobotInfoActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity?) {
            // A null activity makes this a no-op because of the safe call.
            activity?.startActivityForResult(
                Intent(activity, RobotInfoActivity::class.java), 200)
        }
    }

    enum class FragmentType {START, CHANGE_NAME, DISCONNECT, CALIBRATE, SETTINGS}

    fun showFragment(fragmentType: FragmentType, animate: Boolean = true, reverse: Boolean = false) {
        val fragment = when (fragmentType) {
            FragmentType.START -> RobotInfoStartFragment()
            FragmentType.CHANGE_NAME -> QuataTroFragment()
            FragmentType.DISCONNECT -> RobotInfoDisconnectFragment()
            FragmentType.CALIBRATE -> RobotInfoCalibrateFragment()
            // The settings screen depends on the robot type read from RobotConnectionService at
            // call time, and any type not listed falls back to RobotInfoSettingsFragment2.
            FragmentType.SETTINGS -> when (RobotConnectionService.robotType){
                RobotType.SkriController -> RobotInfoSettingsFragment()
                RobotType.Skribot -> RobotInfoSettingsFragment2()
                RobotType.SkriControllerProto -> RobotInfoProtoFragment()
                else -> RobotInfoSettingsFragment2()
            }
        }

        val transaction = supportFragmentManager.beginTransaction()

        if (animate)  {
            // Reverse slides the new fragment in from the left for backward navigation; the
            // default slides it in from the right.
            if (reverse) {
                transaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
        }

        // The transaction replaces the fragment and adds nothing to the back stack, so the back
        // button leaves the activity instead of returning to the previous fragment.
        transaction.replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    fun closeWithTransition() {
        finish()
        // This is called after finish to override its exit animation: no enter animation and a
        // fade-out exit.
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.fade_out)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_info)
        showFragment(FragmentType.START, animate = false)
    }
}
