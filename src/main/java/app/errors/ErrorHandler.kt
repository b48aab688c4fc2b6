/*
 * Contract in which canHandle decides acceptance before handle reports the throwable.
 */
package app.errors

interface ErrorHandler {
    fun canHandle(throwable: Throwable): Boolean
    fun handle(throwable: Throwable)

}
