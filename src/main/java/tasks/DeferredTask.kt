/*
 * Fixes isDeferred to true, so the task compares lower than a non-deferred task of equal priority.
 */
package tasks

abstract class DeferredTask : PrioritizedTask() {
    override val isDeferred: Boolean
        get() = true
}
