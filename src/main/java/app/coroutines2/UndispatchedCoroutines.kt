/*
 * Runs coroutine bodies at once on the calling thread, without interception, and routes their
 * outcome by hand. startCoroutineUndispatched hands every outcome to the completion.
 * startUndispatchedOrReturn on z_2 returns the value directly or COROUTINE_SUSPENDED, and rethrows
 * failures.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines2

import jobs.FailedState
import jobs.JobStates

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.internal.e0_2
import kotlinx.coroutines.internal.z_2

public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The value from e0_2.c is handed back to e0_2.a in the finally block, so that call runs
        // even when the body throws.
        val oldValue = e0_2.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            e0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended body resumes the completion itself later, so only an immediate value is
    // delivered here.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

public fun <T, R> z_2<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        FailedState(e)
    }

    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    } else {
        // After m0, WAITING_CHILDREN still counts as suspended, a FailedState rethrows its cause,
        // and any other state is unboxed.
        val state = m0(result)
        return if (state === JobStates.WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else {
            if (state is FailedState) {
                throw state.cause
            }
            JobStates.unbox(state)
        }
    }
}
