/*
 * Receives the outcome of a computation as a success or failure Result.
 */
package app.coroutines

interface Continuation<in T> {

	val context: CoroutineContext

	fun resumeWith(result: Result<T>)
}
