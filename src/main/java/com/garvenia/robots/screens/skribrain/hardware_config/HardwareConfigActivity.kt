/*
 * Hosts the hardware-device configuration flow in one activity, swapping fragments into a single
 * container. The launch helpers start it for a result with request code 123 for a new device or
 * 124 for editing, packing the device's fields as extras. onCreate stores that code in
 * requestCode, rebuilds new_device from the extras in edit mode and picks the first fragment.
 * new_device is set either there or by editDevice, and finishWithNew or finishWithEdit return its
 * fields to the caller, so it must be set before either finish call.
 */
package com.garvenia.robots.screens.skribrain.hardware_config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.project.RobotApi
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import hardware.config.DeviceInfoFragment
import hardware.config.DeviceListFragment
import hardware.config.HardwareDevice
import hardware.config.PinConfigFragment
import hardware.config.DeviceInfoFragment2
import app.res.ids.ViewIds

class HardwareConfigActivity : PairingHost() {

    enum class FragmentType {
        DEVICE_LIST, PIN_CONFIG, DEVICE_DESCRIPTION, USER_NAME_INPUT
    }

    val deviceRepository: RobotApi by lazy {
        RobotApi.getInstance()
    }

    /**
     * Set only by editDevice or the edit branch of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var new_device: HardwareDevice

    /**
     * Starts at 123 but onCreate overwrites it with the launch extra, or 0 when that is missing.
     */
    public var requestCode: Int = 123
        private set


    companion object {

        /**
         * Uses the keys onCreate reads back; pins and user name must both be present, since
         * onCreate unwraps them with !!.
         */
        fun startForEdit(activity: Activity?, device_to_edit: HardwareDevice) {
            val intent = Intent(activity, HardwareConfigActivity::class.java).apply {
                putExtra("requestCode", 124)
                putExtra("device-id", device_to_edit.id)
                putExtra("device-type", device_to_edit.typeCode)
                putExtra("used_gpio", device_to_edit.pinValues.toIntArray())
                putExtra("color-Id", device_to_edit.sequenceNumber)
                putExtra("user_name", device_to_edit.userDeviceName)
            }
            activity?.startActivityForResult(intent, 124)
            activity?.overridePendingTransition(R.anim.fade_in, 0)
        }

        fun startNew(activity: Activity?) {
            val intent = Intent(activity, HardwareConfigActivity::class.java).apply {
                putExtra("requestCode", 123)
            }

            activity?.startActivityForResult(intent, 123)
            activity?.overridePendingTransition(R.anim.fade_in, 0)

        }
    }


    override fun setupActionBar() {

        super.setupActionBar()

        val actionBar = findViewById<SimpleActionBar>(ViewIds.actionBar)
        // Nothing to set up when the layout has no action bar view.
        if (actionBar == null) return

        actionBar.setButtonClickListener(this::onActionBarButtonClicked)
        actionBar.setLeftButtonVisible(true)
        actionBar.setTitle(R.string.Skribrain)
    }


    fun showFragment(fragmentType: FragmentType, bundle: Bundle? = null, animate: Boolean = true) {

        val newFragment: Fragment = when (fragmentType) {
            FragmentType.DEVICE_LIST -> DeviceListFragment()

            FragmentType.PIN_CONFIG -> PinConfigFragment()

            FragmentType.DEVICE_DESCRIPTION -> DeviceInfoFragment()

            FragmentType.USER_NAME_INPUT -> DeviceInfoFragment2()
        }


        // Without a bundle the fragment gets no arguments.
        if (null != bundle) {
            newFragment.arguments = bundle
        }

        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }
        // replace drops whatever fragment is in the container; commit runs asynchronously.
        transaction.replace(R.id.fragmentContainer_hardwar_config, newFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skribrain_proto_hardware_configure)

        val extraRequestCode = intent.getIntExtra("requestCode", 0)
        requestCode = extraRequestCode

        // Any code other than 124, including a missing extra, opens the device list.
        if (extraRequestCode == 123) {
            showFragment(FragmentType.DEVICE_LIST)
        } else if (extraRequestCode == 124) {
            val deviceId = intent.getIntExtra("device-id", 0)

            val deviceTypeCode = intent.getCharExtra("device-type", '0')

            val pinValues = intent.getIntArrayExtra("used_gpio")

            val seqNumber = intent.getIntExtra("color-Id", 0)

            val userDeviceName = intent.getStringExtra("user_name")


            val deviceType = HardwareDevice.typeFromCode(deviceTypeCode)

            new_device = HardwareDevice(deviceType, deviceId)
            new_device.configure()
            // The !! here throws if the edit launch lacked the pin or name extras.
            new_device.pinValues = HardwareDevice.toIntegerArray(pinValues!!)
            new_device.sequenceNumber = seqNumber
            new_device.userDeviceName = userDeviceName!!

            showFragment(FragmentType.PIN_CONFIG)

        } else {
            showFragment(FragmentType.DEVICE_LIST)
        }
    }

    /**
     * Returns the device with edit-mode true. The sequence number goes under color_id, not the
     * color-Id key used at launch, and no user name is added.
     */
    fun finishWithEdit() {
        val resultData = Intent()
        resultData.putExtra("device-id", new_device.id)
        resultData.putExtra("device-type", new_device.typeCode)
        resultData.putExtra("used_gpio", new_device.pinValues.toIntArray())
        resultData.putExtra("color_id", new_device.sequenceNumber)
        resultData.putExtra("edit-mode", true)

        setResult(Activity.RESULT_OK, resultData)
        finish()
    }

    fun finishWithNew() {
        val resultData = Intent()
        resultData.putExtra("device-id", new_device.id)
        resultData.putExtra("device-type", new_device.typeCode)
        resultData.putExtra("used_gpio", new_device.pinValues.toIntArray())
        resultData.putExtra("color_id", new_device.sequenceNumber)
        resultData.putExtra("edit-mode", false)
        resultData.putExtra("user_name", new_device.userDeviceName)

        setResult(Activity.RESULT_OK, resultData)
        finish()
    }

    fun editDevice(dev: HardwareDevice) {
        new_device = dev
        // The id is replaced with the value the repository maps from the display code before
        // configure() runs on the updated device.
        new_device.id = deviceRepository.getBleType(new_device.displayCode)
        new_device.configure()
    }


}
