/*
 * Abstraction over a source that reports the first failing Prerequisite, or null when none fails.
 */
package prerequisite

interface PrerequisiteProvider {
    fun getFirstUnfulfilled() : Prerequisite?
}
