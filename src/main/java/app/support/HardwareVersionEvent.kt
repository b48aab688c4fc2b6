package app.support

/**
 * The hardware version may be null, so readers must handle its absence.
 */
internal class HardwareVersionEvent(val version: String?)
