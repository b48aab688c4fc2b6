package app.support

/** Asks the connection service to post its current state again. */
class RefreshEvent
