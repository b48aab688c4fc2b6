/*
 * A ReceiverContext that carries a DeclarationDescriptor and passes the receiver type and provider
 * to its parent. toString shows only the descriptor.
 */
package descriptor.context

import descriptors.DeclarationDescriptor
import types.NameArgument

class DeclarationContext constructor(
    val declarationDescriptor: DeclarationDescriptor,
    receiverType: NameArgument,
    defaultTypeProvider: DefaultTypeProvider?,
) : ReceiverContext(receiverType, defaultTypeProvider) {

    override fun toString(): String = "Cxt { $declarationDescriptor }"
}
