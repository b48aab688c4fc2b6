/*
 * Holds one immutable integer level; no range is checked or enforced here.
 */
package app.support

class BatteryEvent(val level: Int)
