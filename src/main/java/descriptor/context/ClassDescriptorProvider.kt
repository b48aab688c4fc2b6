package descriptor.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * Adds a class descriptor to a type that also supplies a default type.
 */
interface ClassDescriptorProvider : DefaultTypeProvider {
    val classDescriptor: ClassDescriptor
}
