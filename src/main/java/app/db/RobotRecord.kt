/*
 * Holds one stored robot entry as five required strings and three nullable device strings, and
 * gives it value semantics. Two records are equal only when all eight fields match, and the hash
 * mixes the same eight fields, so equal records always hash alike.
 */
package app.db

class RobotRecord(
    val id: String,
    val name: String,
    val sensors: String,
    val presenters: String,
    val buttons: String,
    val deviceName: String?,
    val deviceAddress: String?,
    val deviceType: String?
) {
    /**
     * The identity check short-circuits the common self-compare, and the type check makes any
     * non-RobotRecord, including null, unequal before fields are read.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RobotRecord) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (sensors != other.sensors) return false
        if (presenters != other.presenters) return false
        if (buttons != other.buttons) return false
        if (deviceName != other.deviceName) return false
        if (deviceAddress != other.deviceAddress) return false
        if (deviceType != other.deviceType) return false

        return true
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, with a null
     * device field adding 0, so field order changes the result.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + sensors.hashCode()
        result = 31 * result + presenters.hashCode()
        result = 31 * result + buttons.hashCode()
        result = 31 * result + (deviceName?.hashCode() ?: 0)
        result = 31 * result + (deviceAddress?.hashCode() ?: 0)
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RobotDao(id=$id, name=$name, sensors=$sensors, presenters=$presenters, buttons=$buttons, deviceName=$deviceName, deviceAddress=$deviceAddress, deviceType=$deviceType)"
    }
}
