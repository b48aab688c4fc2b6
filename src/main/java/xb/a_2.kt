package xb

import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.KMutableProperty0Impl
import kotlin.reflect.jvm.internal.KMutableProperty1Impl
import kotlin.reflect.jvm.internal.KMutableProperty2Impl
import kotlin.reflect.jvm.internal.KProperty0Impl
import kotlin.reflect.jvm.internal.KProperty1Impl
import kotlin.reflect.jvm.internal.KProperty2Impl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.DeclarationDescriptorVisitorEmptyBodies

/**
 * Builds the callable for a function or property descriptor, picked by mutability and receiver count.
 */
open class a_2(private val container: KDeclarationContainerImpl) : DeclarationDescriptorVisitorEmptyBodies<KCallableImpl<*>, Unit>() {
    /**
     * Function descriptors always map to KFunctionImpl, whatever their receivers.
     */
    override fun visitFunctionDescriptor(descriptor: FunctionDescriptor, data: Unit): KCallableImpl<*> =
        KFunctionImpl(container, descriptor)

    override fun visitPropertyDescriptor(descriptor: PropertyDescriptor, data: Unit): KCallableImpl<*> =
        descriptor.run {
            // The dispatch and extension receivers each add one when non-null, so the count is 0, 1 or 2.
            val receiversCount = (dispatchReceiverParameter?.let { 1 } ?: 0) + (extensionReceiverParameter?.let { 1 } ?: 0)
            // isVar selects the mutable family over the read-only one, each with one class per receiver count.
            if (isVar) {
                when (receiversCount) {
                    0 -> KMutableProperty0Impl(container, this)
                    1 -> KMutableProperty1Impl(container, this)
                    2 -> KMutableProperty2Impl(container, this)
                    else -> throw KotlinReflectionInternalError("Unsupported property: $this")
                }
            } else {
                when (receiversCount) {
                    0 -> KProperty0Impl(container, this)
                    1 -> KProperty1Impl(container, this)
                    2 -> KProperty2Impl(container, this)
                    else -> throw KotlinReflectionInternalError("Unsupported property: $this")
                }
            }
        }
}
