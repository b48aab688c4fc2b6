package app.support

/**
 * The state is nullable, so null is a third case beside true and false.
 */
internal class BooleanState(val state: Boolean?)
