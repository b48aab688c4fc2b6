/*
 * Orders tasks by priority, and on a priority tie ranks a deferred task below a non-deferred one.
 */
package tasks

abstract class PrioritizedTask : Comparable<PrioritizedTask> {
    abstract val priority: TaskPriority
    abstract val isDeferred: Boolean
    override fun compareTo(other: PrioritizedTask): Int {
        // Equal priority with the same deferred flag on both sides yields 0.
        return priority.compareTo(other.priority).let {
            if (it == 0 && !isDeferred && other.isDeferred) {
                return 1
            }
            if (it == 0 && isDeferred && !other.isDeferred) {
                return -1
            }
            return it
        }
    }
}
