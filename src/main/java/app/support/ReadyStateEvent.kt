package app.support

/** Posted by the connection service once the robot is ready to run a program. */
class ReadyStateEvent
