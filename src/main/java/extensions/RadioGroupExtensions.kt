package extensions

import android.widget.CompoundButton
import android.widget.RadioGroup

/** Drops the check listeners of the group's buttons, before the group's tabs are built anew. */
fun clearListeners(group: RadioGroup) {
    for (i in 0 until group.childCount) (group.getChildAt(i) as? CompoundButton)?.setOnCheckedChangeListener(null)
}
