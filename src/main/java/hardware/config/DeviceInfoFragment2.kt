/*
 * Collects a name for the device being configured and hands it to the pin configuration step. The
 * Next button is dimmed while the name is blank. Clicking it rejects names over 15 characters with
 * an error; otherwise it stores the name on the activity's new_device and asks the activity to
 * show the pin screen. onAttach must bind the host HardwareConfigActivity before the click handler
 * can use it.
 */
package hardware.config

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.editor.views.setDebouncedClickListener
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.skribrain.hardware_config.HardwareConfigActivity
import kotlinx.android.synthetic.main.fragment_hardware_config_device_info.*
import app.support.onTextChanged

class DeviceInfoFragment2 : Fragment() {

    private lateinit var hardwareConfigActivity: HardwareConfigActivity

    private fun onProjectNameChanged(toString: String) {
        // Alpha only dims the button and does not disable it, so the click handler repeats the
        // blank check itself.
        next_button?.alpha = if (toString.isBlank()) 0.2f else 1f
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        device_name_input?.onTextChanged(::onProjectNameChanged)

        next_button?.setDebouncedClickListener {
            // A 16-character name shows the error and stays on this screen; exactly 15 characters
            // passes on to the blank check.
            if (device_name_input?.text?.length!! > 15) device_name_input.error = context?.resources?.getString(R.string.device_name_to_long)
            else if (!device_name_input.text!!.isBlank()) {
                // Writing into the activity's shared new_device is how the name reaches
                // PinConfigFragment, which reads the same object in its onAttach.
                hardwareConfigActivity.new_device.userDeviceName = device_name_input?.text.toString()
                openFragment(HardwareConfigActivity.FragmentType.PIN_CONFIG)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host fails fast here, so the lateinit field is always set once attach
        // succeeds.
        if (context is HardwareConfigActivity) {
            hardwareConfigActivity = context
        } else throw IllegalStateException("Provided activity is not a HardwareConfigActivity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hardware_config_device_info, container, false)
    }

    /**
     * Defaults add the transaction to the back stack with no arguments; both are passed unchanged
     * to showFragment.
     */
    protected fun openFragment(fragmentType: HardwareConfigActivity.FragmentType, bundle: Bundle? = null, addToBackStack: Boolean = true) {
        hardwareConfigActivity.showFragment(fragmentType, bundle, addToBackStack)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
