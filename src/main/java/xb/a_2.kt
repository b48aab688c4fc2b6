/*
 * Dispatches on the kind of descriptor. c wraps an x_2 descriptor directly in j_2. e picks one of
 * six classes for an r0_2 descriptor from p0() and from how many receivers it has, passing each
 * the same container.
 */
package xb

import dc.r0_2
import dc.x_2

/**
 * Builds the callable for a function or property descriptor, picked by mutability and receiver count.
 */
open class a_2(private val container: i_2) : gc.l_2<f_2<*>, Unit>() {
    override fun c(descriptor: x_2, data: Unit): f_2<*> =
        j_2(container, descriptor)

    override fun e(descriptor: r0_2, data: Unit): f_2<*> =
        descriptor.run {
            // Counts how many of m0() and r0() are non-null, so the result is 0, 1 or 2; for
            // example, only m0() present gives 1.
            val receiversCount = (m0()?.let { 1 } ?: 0) + (r0()?.let { 1 } ?: 0)
            if (p0()) {
                when (receiversCount) {
                    0 -> k_2(container, this)
                    1 -> l_2(container, this)
                    2 -> m_2(container, this)
                    else -> throw y_2("Unsupported property: $this")
                }
            } else {
                when (receiversCount) {
                    0 -> q_2(container, this)
                    1 -> r_2(container, this)
                    2 -> s_2(container, this)
                    else -> throw y_2("Unsupported property: $this")
                }
            }
        }
}
