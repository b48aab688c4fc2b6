/*
 * Passes when either the network or the GPS location provider is enabled. It also passes outright
 * whenever the validate callback returns false.
 */
package prerequisite

import android.content.Context
import android.location.LocationManager

class LocationPrerequisite(
    context: Context?,
    private val shouldValidateHandler: () -> Boolean,
    notFulfilledHandler: () -> Unit) : Prerequisite(notFulfilledHandler) {


    /**
     * A null context, or a service that is not a LocationManager, leaves this null, so both
     * provider checks fail.
     */
    private val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    override fun isSatisfied(): Boolean {
        if (shouldValidateHandler()) {
            val isNetworkLocationEnabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
            return isNetworkLocationEnabled || locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
        } else {
            return true
        }
    }
}
