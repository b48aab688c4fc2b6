/*
 * Fragment that shows a static device-info screen: onCreateView inflates its layout without
 * attaching it to the container, and onDestroyView only defers to the base class.
 */
package hardware.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R

class DeviceInfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hardware_config_device_info, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }


}
