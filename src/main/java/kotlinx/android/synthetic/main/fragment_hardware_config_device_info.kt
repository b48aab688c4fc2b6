// What the Kotlin Android Extensions plugin generated for this layout: one property per view id
// that the code uses (the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.fragment_hardware_config_device_info

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R

val Fragment.device_name_input: EditText get() = requireView().findViewById(R.id.device_name_input)
val Fragment.next_button: View get() = requireView().findViewById(R.id.next_button)
