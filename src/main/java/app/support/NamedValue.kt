package app.support

/**
 * Wraps a single non-null name with no other data.
 */
internal class NamedValue(val name: String)
