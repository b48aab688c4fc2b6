/*
 * Stores a lower and an upper bound and answers T0, U0, V0, annotations and q by calling the same
 * member on getDelegate(), which each subclass supplies. toString goes through c_2.j_3.w, while
 * renderType is left to subclasses.
 */
package td.flex

import ec.g_2
import ed.c_2
import ed.f_2
import app.scope.h_2
import td.flex.b1_2
import td.flex.m0_2
import td.flex.m1_2
import td.flex.z0_2

/**
 * Base class for flexible types, which represent types between lower and upper bounds.
 */
abstract class FlexibleType(
    private val lowerBound: m0_2,
    private val upperBound: m0_2,
) : m1_2(), wd.g_2 {
    override fun T0(): List<b1_2> = getDelegate().T0()

    override fun U0(): z0_2 = getDelegate().U0()

    override fun V0(): Boolean = getDelegate().V0()

    /**
     * This is called again for every forwarded query rather than being cached.
     */
    public abstract fun getDelegate(): m0_2

    public fun getLowerBound(): m0_2 = lowerBound
    public fun getUpperBound(): m0_2 = upperBound

    override val annotations: g_2
        get() = getDelegate().annotations

    override fun q(): h_2 = getDelegate().q()

    override fun toString(): String = c_2.j_3.w(this)

    public abstract fun renderType(renderer: c_2, options: f_2): String
}
