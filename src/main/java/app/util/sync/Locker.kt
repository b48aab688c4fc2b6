/*
 * A minimal lock contract with a factory.
 */
package app.util.sync

interface Locker {

    fun lock()

    fun unlock()

    companion object Factory {

        // A CancellableLock is built only when both handlers are non-null. Otherwise the result is
        // a plain DelegatingLock backed by a ReentrantLock.
        fun createLock(
            wakeupHandler: Runnable?,
            interruptedHandler: ((InterruptedException) -> Unit)?,
        ): DelegatingLock
            = if (wakeupHandler != null && interruptedHandler != null)
                   CancellableLock(wakeupHandler, interruptedHandler)
               else
                   DelegatingLock()
    }
}
