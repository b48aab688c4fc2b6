/*
 * Bundles the settings carried while resolving a Java type: how it is used, its flexibility, the
 * annotation-parameter flag, the visited type parameters and the default type. Each with-method
 * returns a changed copy.
 */
package app.typeattributes

import kotlin.reflect.jvm.internal.impl.types.TypeUsage
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

data class JavaTypeAttributes(
    val howThisTypeIsUsed: TypeUsage,
    val flexibility: Flexibility = Flexibility.INFLEXIBLE,
    val isForAnnotationParameter: Boolean = false,
    val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    val defaultType: SimpleType? = null
) {

    fun withDefaultType(defaultType: SimpleType?): JavaTypeAttributes {
        return copy(defaultType = defaultType)
    }

    fun withFlexibility(flexibility: Flexibility): JavaTypeAttributes {
        return copy(flexibility = flexibility)
    }

    fun withVisitedTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes {
        // A null set starts fresh, so null plus T gives {T}. Adding a parameter already present
        // leaves the set unchanged.
        val newSet = visitedTypeParameters?.plus(typeParameter) ?: setOf(typeParameter)
        return copy(visitedTypeParameters = newSet)
    }
}
