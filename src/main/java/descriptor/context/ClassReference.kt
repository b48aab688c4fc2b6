/*
 * Wraps a ClassDescriptor as a DefaultTypeProvider whose defaultType is read from the descriptor
 * on each access. Equality and hashing depend only on the descriptor, so two references to the
 * same descriptor are equal whatever their roots.
 */
package descriptor.context

import descriptors.ClassDescriptor
import types.SimpleType

open class ClassReference constructor(
    final override val classDescriptor: ClassDescriptor,
    root: ClassReference?,
) : DefaultTypeProvider, ClassDescriptorProvider {

    // Falls back to this instance when no root is given
    private val rootReference: ClassReference = root ?: this
    private val descriptor = classDescriptor
    override val defaultType: SimpleType
        get() = classDescriptor.defaultType

    /**
     * Anything that is not a ClassReference compares against null, so the result is false.
     */
    override fun equals(other: Any?): Boolean = classDescriptor == (other as? ClassReference)?.classDescriptor

    override fun hashCode(): Int = classDescriptor.hashCode()

    override fun toString(): String = "Class{${defaultType}}"
}
