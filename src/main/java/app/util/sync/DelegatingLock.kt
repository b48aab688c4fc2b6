/*
 * Adapts a java.util.concurrent Lock to Locker, using a ReentrantLock by default. Subclasses use
 * the protected lock field.
 */
package app.util.sync

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class DelegatingLock(protected val lock: Lock = ReentrantLock()) : Locker {

    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
