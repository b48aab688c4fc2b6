/*
 * Builds the check chain for a LocationPermissionFragment: permissions first, then Bluetooth, then
 * location services. Each check is wired to the fragment's handler for that failure. This order
 * decides which failure is reported first. A set provider is used first, and the built chain is
 * used only when the provider is unset or returns null.
 */
package prerequisite

import app.pairing.LocationPermissionFragment

object PrerequisiteFactory {

    private var provider : (() -> PrerequisiteProvider?)? = null

    private fun createPrerequisites(fragment: LocationPermissionFragment): PrerequisiteChain {
          return PrerequisiteChain(
            PermissionPrerequisite(fragment.context, fragment.getRequiredPermissions(),fragment::shouldValidateLocationServices, fragment::permissionNotFulfilledHandler),
            BluetoothPrerequisite(fragment::bluetoothNotFulfilledHandler),
            LocationPrerequisite(fragment.context, fragment::shouldValidateLocationServices, fragment::locationServicesNotFulfilledHandler)
        )
    }

    fun getPrerequisites(fragment: LocationPermissionFragment): PrerequisiteProvider {
        return provider?.invoke() ?: createPrerequisites(fragment)
    }
}
