/*
 * Converts protobuf metadata enums for variance, type projection, modality and class kind into the
 * matching reflection descriptor enums. Each function is a stateless one-to-one mapping. Nullable
 * inputs fall back to FINAL or CLASS, and a star projection is rejected with an exception.
 */
package reflect.mapping

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.types.Variance

object DescriptorMapper {

    fun mapVariance(variance: ProtoBuf.TypeParameter.Variance): Variance {
        // The when covers all three protobuf values, so no else branch is needed.
        return when (variance) {
            ProtoBuf.TypeParameter.Variance.IN -> Variance.IN_VARIANCE
            ProtoBuf.TypeParameter.Variance.OUT -> Variance.OUT_VARIANCE
            ProtoBuf.TypeParameter.Variance.INV -> Variance.INVARIANT
        }
    }

    fun mapProjectionKind(projection: ProtoBuf.Type.Argument.Projection): Variance {
        return when (projection) {
            ProtoBuf.Type.Argument.Projection.IN -> Variance.IN_VARIANCE
            ProtoBuf.Type.Argument.Projection.OUT -> Variance.OUT_VARIANCE
            ProtoBuf.Type.Argument.Projection.INV -> Variance.INVARIANT
            // A star projection has no Variance counterpart, so callers must handle it before
            // calling this.
            ProtoBuf.Type.Argument.Projection.STAR -> throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
        }
    }

    fun mapModality(modality: ProtoBuf.Modality?): Modality {
        return when (modality) {
            ProtoBuf.Modality.FINAL -> Modality.FINAL
            ProtoBuf.Modality.OPEN -> Modality.OPEN
            ProtoBuf.Modality.ABSTRACT -> Modality.ABSTRACT
            ProtoBuf.Modality.SEALED -> Modality.SEALED
            else -> Modality.FINAL
        }
    }

    fun mapClassKind(kind: ProtoBuf.Class.Kind?) = when (kind) {
        ProtoBuf.Class.Kind.CLASS -> ClassKind.CLASS
        ProtoBuf.Class.Kind.ENUM_CLASS -> ClassKind.ENUM_CLASS
        ProtoBuf.Class.Kind.ENUM_ENTRY -> ClassKind.ENUM_ENTRY
        ProtoBuf.Class.Kind.INTERFACE -> ClassKind.INTERFACE
        ProtoBuf.Class.Kind.ANNOTATION_CLASS -> ClassKind.ANNOTATION_CLASS
        // Companion objects and plain objects both map to OBJECT, so the distinction is lost here.
        // A null kind yields CLASS.
        ProtoBuf.Class.Kind.OBJECT, ProtoBuf.Class.Kind.COMPANION_OBJECT -> ClassKind.OBJECT
        else -> ClassKind.CLASS
    }

}
