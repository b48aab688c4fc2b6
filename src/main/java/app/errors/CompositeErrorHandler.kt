/*
 * Combines handlers so that the first one, in constructor order, that accepts a throwable handles
 * it alone.
 */
package app.errors

class CompositeErrorHandler private constructor(
    private val handlers: List<ErrorHandler>
) : ErrorHandler {

    constructor(vararg strategies: ErrorHandler) : this(strategies.toList())

    override fun canHandle(throwable: Throwable) = handlers.any { it.canHandle(throwable) }

    override fun handle(throwable: Throwable) {
        // If no handler accepts, first throws NoSuchElementException.
        handlers.first { it.canHandle(throwable) }.handle(throwable)
    }
}
