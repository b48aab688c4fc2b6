/*
 * Base class for context elements that receive their key through the constructor.
 */
package app.coroutines

abstract class ContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element 
{ }
