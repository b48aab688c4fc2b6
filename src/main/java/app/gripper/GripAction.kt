package app.gripper

/**
 * Actions of the gripper.
 */
enum class GripAction {
    /**
     * RELEASE has ordinal 0 and GRAB has ordinal 1. Reordering changes both.
     */
    RELEASE,
    GRAB
}
