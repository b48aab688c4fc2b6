package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
