/*
 * Two hand actions: putting an object down or picking one up.
 */
package app.gripper

enum class HandAction {
    PUT_DOWN,
    PICK_UP
}
