package gpio

/**
 * Lists the pin functions plus EMPTY, ALL, BLOCKED_BY_HARDWARE and UNAVAILABLE as constants.
 */
enum class PinType {
    DIGITAL_READ,
    DIGITAL_WRITE,
    ANALOG_READ,
    ANALOG_WRITE,
    DAC,
    TOUCH,
    EMPTY,
    ALL,
    BLOCKED_BY_HARDWARE,
    UNAVAILABLE
}
