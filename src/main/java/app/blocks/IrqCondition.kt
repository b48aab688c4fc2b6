/*
 * Expression for an interrupt condition of one of three kinds, holding a parameter array. The
 * secondary constructor and every companion factory build a two-element array ordered as source,
 * then mode. copy rebuilds the array, while getChildren hands out the live one.
 */
package app.blocks

import java.util.Arrays

/**
 * Condition. One of {BUTTON, CONTRAST, PIN}.
 */
class IrqCondition(val type: ConditionType,
                   val parameters: Array<Expression?>
) : Expression {

    constructor(type: ConditionType, first: Expression?, second: Expression?) : this(type, arrayOf(first, second))

    /**
     * Copies each non-null parameter through its own copy; null slots stay null and the enum type
     * is reused.
     */
    override fun copy() = IrqCondition(type, parameters.map { it?.copy() }.toTypedArray())

    /**
     * Returns the parameters themselves, so changing the returned children changes this condition.
     */
    override fun getChildren() = parameters as Array<TreeNode?>

    override fun toString() = "IrqCondition(type=$type, parameters=${Arrays.toString(parameters)}"

    enum class ConditionType {
        BUTTON, CONTRAST, PIN
    }

    companion object {
        /**
         * For example, button(b, m) yields a BUTTON condition with parameters [b, m].
         */
        fun button(button: Expression?, mode: Expression?) = IrqCondition(IrqCondition.ConditionType.BUTTON, arrayOf(button, mode))
        fun contrast(sensor: Expression?, mode: Expression?) = IrqCondition(IrqCondition.ConditionType.CONTRAST, arrayOf(sensor, mode))
        fun pin(pin: Expression?, mode: Expression?) = IrqCondition(IrqCondition.ConditionType.PIN, arrayOf(pin, mode))
    }
}
