/*
 * Lets the user choose which kind of device to add from a fixed list. onAttach stores the host
 * HardwareConfigActivity, and onViewCreated has the controller fill the RecyclerView. Tapping an
 * item builds a HardwareDevice, passes it to the activity and opens the user name screen.
 */
package hardware.config

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.res.ids.ViewIds
import app.ui.selection.SingleSelectAdapter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.skribrain.hardware_config.HardwareConfigActivity
import app.devices.DeviceItem
import app.devices.DeviceSquareViewHolder

class DeviceListFragment : Fragment() {

    private inner class DeviceListController(private val viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<DeviceItem>) {
        private fun newHardwareToAdd(item: DeviceItem){
            val device = HardwareDevice(item.type)
            // Needed because HardwareDevice's later property initializers reset the typeCode, pins
            // and pinValues that its init block set.
            device.configure()
            hardwareConfigActivity.editDevice(device)
            showFragment(HardwareConfigActivity.FragmentType.USER_NAME_INPUT)
        }

        fun populateList() {
            // Items differ only in type and label; context!! throws if the fragment is detached.
            val deviceList = arrayListOf(
                DeviceItem(
                    DeviceType.LINE_SENSOR,
                    15,
                    -1,
                    context!!.getString(R.string.sensor_name_line)
                ),
                DeviceItem(
                    DeviceType.DISTANCE_SENSOR,
                    15,
                    -1,
                    context!!.getString(R.string.sensor_name_distance)
                ),
                DeviceItem(
                    DeviceType.SERVO,
                    15,
                    -1,
                    context!!.getString(R.string.info_shelf_servo_tutorial_name)
                )
            )
            // Replaces any earlier adapter; ::newHardwareToAdd receives the tapped item.
            requireView().findViewById<RecyclerView>(ViewIds.deviceList)
                .adapter = SingleSelectAdapter<DeviceItem>(
                deviceList,
                null,
                ::newHardwareToAdd,
                viewHolderFactory
            )
        }
    }

    private lateinit var hardwareConfigActivity: HardwareConfigActivity
    /**
     * Built once per fragment and reused for every view it inflates.
     */
    private val lazyAdapter by lazy { DeviceListController(DeviceSquareViewHolder.factory) }

    protected fun showFragment(
        fragmentType: HardwareConfigActivity.FragmentType,
        extras: Bundle? = null,
        addToBackStack: Boolean = true
    ) {
        // By default shows the screen with no extras and adds it to the back stack.
        hardwareConfigActivity.showFragment(fragmentType, extras, addToBackStack)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so later calls can assume the host type.
        hardwareConfigActivity = context as? HardwareConfigActivity
            ?: throw IllegalStateException("Provided activity is not a HardwareConfigActivity")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hardware_config_device_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Here rather than in onCreateView because populateList needs requireView(), which only
        // works after the view has been returned.
        lazyAdapter.populateList()
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }


}
