/*
 * A singleton container whose member lookups and class accessor all fail with y_2 through x(),
 * while the indexed lookup m returns null.
 */
package xb

import dc.r0_2

object b_2 : i_2() {
    /**
     * Declared as Nothing so that each override can delegate to it whatever its return type.
     */
    private fun x(): Nothing {
        throw y_2(
            "Introspecting local functions, lambdas, anonymous functions, local variables " +
                    "and typealiases is not yet fully supported in Kotlin reflection"
        )
    }

    override fun k(): Collection<dc.l_2> = x()

    override fun q(name: cd.f_2): Collection<r0_2> = x()

    override fun l(name: cd.f_2): Collection<dc.x_2> = x()

    override fun b(): Class<*> = x()

    override fun m(index: Int): r0_2? = null
}
