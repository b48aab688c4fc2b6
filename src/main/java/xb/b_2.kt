package xb

import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name

object b_2 : KDeclarationContainerImpl() {
    /**
     * The Nothing return type lets each override below throw in place of returning a value.
     */
    private fun x(): Nothing {
        throw KotlinReflectionInternalError(
            "Introspecting local functions, lambdas, anonymous functions, local variables " +
                    "and typealiases is not yet fully supported in Kotlin reflection"
        )
    }

    override val constructorDescriptors: Collection<ConstructorDescriptor> get() = x()

    override fun getProperties(name: Name): Collection<PropertyDescriptor> = x()

    override fun getFunctions(name: Name): Collection<FunctionDescriptor> = x()

    override val jClass: Class<*> get() = x()

    /**
     * Lookup by index does not throw; it always reports no match.
     */
    override fun getLocalProperty(index: Int): PropertyDescriptor? = null
}
