/*
 * Describes a parent that shows an arithmetic operator between two operands. It exposes the
 * operator's symbol and icon, the symbols a user may pick, and a way to set the operator from one
 * of them.
 */
package app.blocks.viewmodel

import app.blocks.Expression
import app.info.ListItem

interface OperatorParent : ParentViewModel, ListItem {
    val leftOperand: Expression?
    val rightOperand: Expression?
    val symbols: Array<String>

    fun getOperatorSymbol(): String

    fun getOperatorIcon(): Int

    fun setOperator(newOperator: String)
}
