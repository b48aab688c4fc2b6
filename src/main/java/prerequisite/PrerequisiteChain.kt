/*
 * Runs the checks in construction order and returns the first failing one, or null when all pass;
 * checks after the failing one are not run.
 */
package prerequisite

class PrerequisiteChain private constructor(private val prerequisites: List<Prerequisite>) : PrerequisiteProvider {

    constructor(vararg prerequisites: Prerequisite) : this(prerequisites.toList()) {}

    override fun getFirstUnfulfilled(): Prerequisite? {
        return prerequisites.firstOrNull { !it.isSatisfied() }
    }
}
