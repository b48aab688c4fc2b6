/*
 * Contract for attaching an expression to a slot, with two separate checks.
 */
package app.blocks.viewmodel

import app.blocks.Expression

interface ExpressionContainer {
    fun attachExpression(expression: Expression)
    fun canAttachExpression(expression: Expression): Boolean
    fun isCompatibleExpression(expression: Expression): Boolean
}
