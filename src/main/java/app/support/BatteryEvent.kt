package app.support

/**
 * Holds one battery reading as an Int. Its range is not checked here.
 */
internal class BatteryEvent(val battery: Int)
