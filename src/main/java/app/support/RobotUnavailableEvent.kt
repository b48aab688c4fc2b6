package app.support

/** Posted when a command can't be sent because no robot is connected. */
class RobotUnavailableEvent
