package app.pairing

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import pairing.BasePairingFragment

/**
 * A pairing screen that needs what a BLE scan needs: the run-time permissions, Bluetooth on and
 * location services on. PrerequisiteFactory checks them in that order and calls the handler of the
 * first one missing, which asks the user for it; once granted, onPermissionsGranted runs again.
 */
abstract class LocationPermissionFragment : BasePairingFragment() {

    abstract fun onPermissionsGranted()

    /** The location permission, and from Android 12 on the Bluetooth scan and connect ones. */
    fun getRequiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Permissions are asked at run time, and scans need location services, from Android 6 on. */
    fun shouldValidateLocationServices() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @Suppress("DEPRECATION")
    fun permissionNotFulfilledHandler() {
        requestPermissions(getRequiredPermissions(), PERMISSIONS_REQUEST)
    }

    @Suppress("DEPRECATION")
    fun bluetoothNotFulfilledHandler() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST)
    }

    /** Opens the location settings; the user starts pairing again when back. */
    fun locationServicesNotFulfilledHandler() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onPermissionsGranted()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BLUETOOTH_REQUEST && resultCode == Activity.RESULT_OK)
            onPermissionsGranted()
    }

    companion object {
        private const val PERMISSIONS_REQUEST = 10
        private const val BLUETOOTH_REQUEST = 11
    }
}
