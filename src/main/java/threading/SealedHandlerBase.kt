/*
 * Sealed base for a main-thread coroutine dispatcher that also implements Delay for timed
 * resumption.
 */
package threading

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class SealedHandlerBase : MainCoroutineDispatcher(), Delay
