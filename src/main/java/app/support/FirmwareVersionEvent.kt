/*
 * Holds a nullable version string; null is allowed and not checked here.
 */
package app.support

class FirmwareVersionEvent(val version: String?)
