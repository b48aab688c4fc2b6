/*
 * A ReceiverContext that also holds a ClassDescriptor. The descriptor is used only by toString,
 * which prints it after defaultType.
 */
package descriptor.context

import descriptors.ClassDescriptor
import types.NameArgument

class ClassReceiverContext(
    private val classDescriptor: ClassDescriptor,
    receiverType: NameArgument,
    defaultTypeProvider: DefaultTypeProvider?,
) : ReceiverContext(receiverType, defaultTypeProvider) {

    override fun toString(): String = "$defaultType: Ctx { $classDescriptor }"
}
