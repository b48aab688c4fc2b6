package app.support

/** Posted when the robot's firmware can't run the program; firmware is its version. */
class ErrorEvent(val firmware: String?)
