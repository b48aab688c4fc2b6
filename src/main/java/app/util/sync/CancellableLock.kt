/*
 * A lock that waits by calling tryLock with a 50 ms timeout in a loop, running checkCancelled
 * after each failed attempt. Any exception thrown by that callback leaves lock() without the lock
 * being held.
 */
package app.util.sync

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

internal class CancellableLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (InterruptedException) -> Unit,
) : DelegatingLock(lock) {

    constructor(
        checkCancelled: Runnable,
        interruptedExceptionHandler: (InterruptedException) -> Unit,
    ) : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    override fun lock() {
        try {
            // Poll the lock so cancellation is checked between attempts.
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (ex: InterruptedException) {
            interruptedExceptionHandler(ex)
        }
    }
}
