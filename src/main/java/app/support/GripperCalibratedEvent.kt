package app.support

/** Posted when the gripper calibration finishes. */
class GripperCalibratedEvent
