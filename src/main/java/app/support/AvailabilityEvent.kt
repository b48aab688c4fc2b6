/*
 * Wraps a single nullable Boolean state in an immutable holder; null is a third value beside true
 * and false.
 */
package app.support

class AvailabilityEvent(val state: Boolean?)
