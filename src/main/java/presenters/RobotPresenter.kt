package presenters

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.blocks.Expression
import drag.DragData.DragAction
import drag.DragPayload
import drag.DragStart
import drag.ExpressionDragBuilder
import ui.blocks.ExpressionDragFactory

/**
 * Starts the drag of an operator from the shelf onto a parameter slot; the shadow is the
 * operator's icon.
 */
class RobotPresenter(private val context: Context?) : ExpressionDragBuilder {

    override fun build(expression: Expression, action: DragAction): DragStart {
        val model = ExpressionDragFactory.createDragItem(expression)
        val icon = ImageView(context).apply {
            setImageResource(model.getOperatorIcon())
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            layout(0, 0, measuredWidth, measuredHeight)
        }
        return DragStart(View.DragShadowBuilder(icon), DragPayload(action, model))
    }
}
