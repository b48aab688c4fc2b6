// What the Kotlin Android Extensions plugin generated for this layout: one property per view id
// that the code uses (the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.activity_robot

import android.app.Activity
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.actionBar.ProgramActionBar

val Activity.programActionBar: ProgramActionBar? get() = findViewById(R.id.programActionBar)
