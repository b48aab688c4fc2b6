/*
 * Starts a coroutine through its interceptor in cancellable mode, resuming it first with a Unit
 * success. If starting throws, the failure goes to a given continuation and is then rethrown. For
 * a plain continuation that target is the separate fatal argument; for a suspend block it is the
 * completion.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Resumes with the failure first so the continuation sees it, then rethrows so the starter's
 * caller fails too.
 */
private fun handleCoroutineException(continuation: Continuation<*>, e: Throwable) {
    continuation.resumeWith(Result.failure(e))
    throw e
}

internal fun Continuation<Unit>.startCoroutineCancellable(fatal: Continuation<*>) =
    try {
        intercepted().resumeCancellableWith(Result.success(Unit), null)
    } catch (e: Throwable) {
        handleCoroutineException(fatal, e)
    }

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        handleCoroutineException(completion, e)
    }
