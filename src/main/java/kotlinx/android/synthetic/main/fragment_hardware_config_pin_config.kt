// What the Kotlin Android Extensions plugin generated for this layout: one property per view id
// that the code uses (the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.fragment_hardware_config_pin_config

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.skribrain.GPIOBar
import com.garvenia.robots.screens.skribrain.hardware_config.DeviceGPIORadioGroup

val Fragment.pin_label: TextView get() = requireView().findViewById(R.id.pin_label)
val Fragment.error_text: TextView get() = requireView().findViewById(R.id.error_text)
val Fragment.pin_radio_group: DeviceGPIORadioGroup get() = requireView().findViewById(R.id.pin_radio_group)
val Fragment.gpio_bar: GPIOBar get() = requireView().findViewById(R.id.gpio_bar)
val Fragment.deviceAcceptButton: View get() = requireView().findViewById(R.id.deviceAcceptButton)
val Fragment.deviceRemoveButton: View get() = requireView().findViewById(R.id.deviceRemoveButton)
val Fragment.device_config_help_button: View get() = requireView().findViewById(R.id.device_config_help_button)
