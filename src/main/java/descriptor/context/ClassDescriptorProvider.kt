/*
 * Interface for default-type providers that also expose a ClassDescriptor.
 */
package descriptor.context

import descriptors.ClassDescriptor

interface ClassDescriptorProvider : DefaultTypeProvider {
    val classDescriptor: ClassDescriptor
}
