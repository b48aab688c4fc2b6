/*
 * A Locker whose lock and unlock do nothing, for paths that need no locking.
 */
package app.util.sync

internal object NoOpLock : Locker {
    override fun lock() {
    }

    override fun unlock() {
    }
}
