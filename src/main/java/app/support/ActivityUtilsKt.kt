package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Every activity gets the same request code of 100.
 */
val AppCompatActivity.REQUEST_CHANGE_ACTIVITY_CODE: Int
    get() = 100

/**
 * Only the first fragment that isVisible accepts launches the activity. If none does, nothing starts.
 */
fun AppCompatActivity.startActivityInFragment(intent: Intent, requestCode: Int) {
    supportFragmentManager.fragments.firstOrNull(Fragment::isVisible)?.startActivityForResult(intent, requestCode)
}

fun Context.hasBluetoothLe(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}

fun Fragment.showToast(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

// The call forms of startActivityInFragment that the change screens use: the request code is the
// "options" that they pass on, and the program fragment receives the result.
object ActivityLauncher {
    fun requestCode(activity: AppCompatActivity) = activity.REQUEST_CHANGE_ACTIVITY_CODE
    fun startForResult(activity: AppCompatActivity, intent: Intent, requestCode: Int) = activity.startActivityInFragment(intent, requestCode)
}

object Navigation {
    fun makeOptions(activity: AppCompatActivity) = activity.REQUEST_CHANGE_ACTIVITY_CODE
    fun startActivity(activity: AppCompatActivity, intent: Intent, requestCode: Int) = activity.startActivityInFragment(intent, requestCode)
}

fun AppCompatActivity.options() = REQUEST_CHANGE_ACTIVITY_CODE
fun AppCompatActivity.start(intent: Intent, requestCode: Int) = startActivityInFragment(intent, requestCode)
