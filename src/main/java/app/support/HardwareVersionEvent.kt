/*
 * Holds a nullable hardware version string; null is allowed and not checked.
 */
package app.support

class HardwareVersionEvent(val hardwareVersion: String?)
