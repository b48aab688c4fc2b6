package app.support

/** Asks the connection service to forget the paired robot and disconnect. */
class DisconnectEvent
