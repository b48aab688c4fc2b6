package app.support

/** Posted when a program send is retried. */
class RetryEvent
