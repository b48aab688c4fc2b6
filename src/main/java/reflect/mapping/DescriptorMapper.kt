package reflect.mapping

import dc.c0_2
import dc.f_2
import td.flex.n1_2
import xc.c_2
import xc.k_2
import xc.q_2
import xc.s_2

object DescriptorMapper {

    fun mapVariance(variance: s_2.c_2): n1_2 {
        return when (variance) {
            s_2.c_2.IN -> n1_2.IN_VARIANCE
            s_2.c_2.OUT -> n1_2.OUT_VARIANCE
            s_2.c_2.INV -> n1_2.INVARIANT
        }
    }

    fun mapProjectionKind(projection: q_2.b_2.c_2): n1_2 {
        return when (projection) {
            q_2.b_2.c_2.IN -> n1_2.IN_VARIANCE
            q_2.b_2.c_2.OUT -> n1_2.OUT_VARIANCE
            q_2.b_2.c_2.INV -> n1_2.INVARIANT
            // Star projections have no variance of their own, so callers must handle them before
            // calling; passing one throws IllegalArgumentException.
            q_2.b_2.c_2.STAR -> throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
        }
    }

    fun mapModality(modality: k_2?): c0_2 {
        return when (modality) {
            k_2.FINAL -> c0_2.FINAL
            k_2.OPEN -> c0_2.OPEN
            k_2.ABSTRACT -> c0_2.ABSTRACT
            k_2.SEALED -> c0_2.SEALED
            else -> c0_2.FINAL
        }
    }

    fun mapClassKind(kind: c_2.c_3?) = when (kind) {
        c_2.c_3.CLASS -> f_2.CLASS
        c_2.c_3.ENUM_CLASS -> f_2.ENUM_CLASS
        c_2.c_3.ENUM_ENTRY -> f_2.ENUM_ENTRY
        c_2.c_3.INTERFACE -> f_2.INTERFACE
        c_2.c_3.ANNOTATION_CLASS -> f_2.ANNOTATION_CLASS
        // Companion objects lose their distinction here and become plain objects.
        c_2.c_3.OBJECT, c_2.c_3.COMPANION_OBJECT -> f_2.OBJECT
        else -> f_2.CLASS
    }

}
