/*
 * Interface for default-type providers that also expose a receiver type as a NameArgument.
 */
package descriptor.context

import types.NameArgument

interface ReceiverTypeProvider : DefaultTypeProvider {
    val receiverType: NameArgument
}
