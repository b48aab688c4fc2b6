/*
 * Acts as the parent of an Assignment's two slots, letting child views change what is read and
 * which variable is written. It refuses every removal and gives each child the same sensor style,
 * labelled with what is read.
 */
package app.blocks.viewmodel

import app.blocks.ButtonPort
import app.blocks.Assignment
import app.blocks.Expression
import app.blocks.InputNode
import app.blocks.Variable
import app.blocks.style.ChildStyle
import app.blocks.style.ExpressionLabels
import com.daftmobile.Skribots.v2.R

class ActionViewModel(private val action: Assignment) : ParentViewModel {

    /**
     * A replacement is applied only when its type fits the slot: from accepts an InputNode or a
     * ButtonPort, and to accepts a Variable. Any other pairing, including a null newChild, is
     * ignored without error.
     */
    override fun replaceChild(child: Expression, newChild: Expression?) = when {
        child == action.from && newChild is InputNode -> { action.from = newChild }
        child == action.from && newChild is ButtonPort -> { action.from = newChild }
        child == action.to && newChild is Variable -> { action.to = newChild }
        else -> Unit
    }

    override fun removeChild(child: Expression) {
        cannotRemove(child)
    }

    /**
     * Declared to return Nothing, so callers such as removeChild never return normally and the
     * exception always reaches the caller.
     */
    fun cannotRemove(child: Expression): Nothing =
        throw UnsupportedOperationException("Cannot remove expressions from ${ActionViewModel::class.java.simpleName}")

    override fun getChildStyle(child: Expression) = ChildStyle(
        color = R.color.sensorColor,
        type = "sensor",
        label = "read ${action.from?.let { ExpressionLabels.label(it) }}"
    )
}
