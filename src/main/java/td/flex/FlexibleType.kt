package td.flex

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererOptions
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.model.FlexibleTypeMarker

/**
 * Base class for flexible types, which represent types between lower and upper bounds.
 */
abstract class FlexibleType(
    private val lowerBound: SimpleType,
    private val upperBound: SimpleType,
) : UnwrappedType(), FlexibleTypeMarker {
    override val arguments: List<TypeProjection> get() = getDelegate().arguments

    override val constructor: TypeConstructor get() = getDelegate().constructor

    override val isMarkedNullable: Boolean get() = getDelegate().isMarkedNullable

    /**
     * arguments, constructor, isMarkedNullable, annotations and memberScope all forward to this delegate. The lower and upper bounds are
     * stored apart from it and none of those members reads them.
     */
    public abstract fun getDelegate(): SimpleType

    public fun getLowerBound(): SimpleType = lowerBound
    public fun getUpperBound(): SimpleType = upperBound

    override val annotations: Annotations
        get() = getDelegate().annotations

    override val memberScope: MemberScope get() = getDelegate().memberScope

    override fun toString(): String = DescriptorRenderer.DEBUG_TEXT.renderType(this)

    public abstract fun renderType(renderer: DescriptorRenderer, options: DescriptorRendererOptions): String
}
