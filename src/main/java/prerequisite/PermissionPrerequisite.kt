/*
 * Passes when every listed permission is granted to the context, or when the validate callback
 * returns false.
 */
package prerequisite

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionPrerequisite(
    private val context: Context?,
    private val permissions: Array<String>,
    private val shouldValidateHandler: () -> Boolean,
    notFulfilledHandler: () -> Unit
) :
    Prerequisite(notFulfilledHandler) {

    override fun isSatisfied() : Boolean {
        // A null context fails even when validation is turned off.
        if (context == null) return false
        if (shouldValidateHandler()) {
            // An empty permission array passes, since all on an empty array is true.
            return permissions.all {
                ContextCompat.checkSelfPermission(context, it) ==
                        PackageManager.PERMISSION_GRANTED
            }
        } else {
            return true
        }
    }
}
