/*
 * Holds a non-null name string in an immutable wrapper with no further checks.
 */
package app.support

class RobotRenamedEvent(val name: String)
