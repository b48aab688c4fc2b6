/*
 * Value type holding a MAC string, a nullable name and a nullable list of service UUID strings.
 */
package app.ble

data class ScanRecord(
    val mac: String,
    val name: String?,
    val serviceUuids: List<String>?
)
