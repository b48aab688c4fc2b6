// What the Kotlin Android Extensions plugin generated for this layout: one property per view id
// that the code uses (the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.activity_rename

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.daftmobile.Skribots.v2.R

val Activity.renameDoneButton: View get() = findViewById(R.id.renameDoneButton)
val Activity.inspireMeButton: View get() = findViewById(R.id.inspireMeButton)
val Activity.nameInput: EditText get() = findViewById(R.id.nameInput)
val Activity.errorText: TextView get() = findViewById(R.id.errorText)
val Activity.progressOverlay: View get() = findViewById(R.id.progressOverlay)
