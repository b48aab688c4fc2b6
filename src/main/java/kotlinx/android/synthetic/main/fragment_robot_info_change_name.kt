// What the Kotlin Android Extensions plugin generated for this layout: one property per view id
// that the code uses (the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.fragment_robot_info_change_name

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.daftmobile.Skribots.v2.R

val Fragment.cancel_btn: View get() = requireView().findViewById(R.id.cancel_btn)
val Fragment.change_btn: View get() = requireView().findViewById(R.id.change_btn)
val Fragment.current_name_btn: View get() = requireView().findViewById(R.id.current_name_btn)
val Fragment.name_et: AppCompatEditText get() = requireView().findViewById(R.id.name_et)
val Fragment.progressOverlay: View get() = requireView().findViewById(R.id.progressOverlay)
