package app.support

/** Asks the connection service to disconnect and pair the saved robot again. */
class ReconnectEvent
