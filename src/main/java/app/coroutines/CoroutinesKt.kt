package app.coroutines

import app.coroutines.intrinsics.createCoroutineUnintercepted
import app.coroutines.intrinsics.intercepted

/**
 * Creates the coroutine, passes it to intercepted, and starts it immediately by resuming with
 * Unit. The result goes to completion.
 */
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) =
	intercepted(createCoroutineUnintercepted(this, receiver, completion)).resumeWith(
		Result.success(Unit)
	)
