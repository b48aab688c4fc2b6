package app.support

/**
 * The version may be null, so readers must handle a missing value.
 */
internal class VersionInfo(val version: String?)
