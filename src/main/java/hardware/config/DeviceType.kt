/*
 * Kinds of device HardwareDevice configures, each with a one-character code.
 */
package hardware.config

enum class DeviceType {
    PIN_OPERATION,
    DISTANCE_SENSOR,
    LINE_SENSOR,
    SERVO,
}
