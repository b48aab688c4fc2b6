/*
 * Binary arithmetic expression with a mutable operator and operands, either of which may be null.
 * getChildren returns a fresh array of left then right, so replacing an entry there leaves the
 * node unchanged. copy recurses into both operands.
 */
package app.blocks

class OperatorNode(var type: OperatorType, var left: Expression?, var right: Expression?) : Expression {

    override fun copy() = OperatorNode(type, left?.copy(), right?.copy())
    override fun getChildren() = arrayOf<Expression?>(left, right) as Array<TreeNode?>

    enum class OperatorType {
        PLUS, MINUS, TIMES, DIVIDE
    }

    companion object {
        /**
         * Returns the companion itself, so factory.plus(a, b) equals calling plus directly.
         */
        val factory get() = this
        fun divide(left: Expression?, right: Expression?) = OperatorNode(OperatorNode.OperatorType.DIVIDE, left, right)
        fun minus(left: Expression?, right: Expression?) = OperatorNode(OperatorNode.OperatorType.MINUS, left, right)
        fun plus(left: Expression?, right: Expression?) = OperatorNode(OperatorNode.OperatorType.PLUS, left, right)
        fun times(left: Expression?, right: Expression?) = OperatorNode(OperatorNode.OperatorType.TIMES, left, right)
    }

    /**
     * Appends the enum name, for example producing an inherited string followed by #PLUS.
     */
    override fun toString() = super.toString() + "#${type.name}"
}
