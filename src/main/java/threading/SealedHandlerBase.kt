package threading

import he.b2_2
import he.s0_2

/**
 * Sealed, so every direct subclass must share this module and package.
 */
sealed class SealedHandlerBase : b2_2(), s0_2
