/*
 * Makes a view a drop target for operator expressions dragged onto an expression slot. A drag
 * qualifies only if its local state is a DragPayload with an OperatorViewModel model and the
 * container finds the expression compatible. While the drag hovers over the view and the
 * expression can attach, the callbacks show the operator icon. On drop, a MOVE first removes the
 * model from its old place, then the expression is attached, onDropped runs and the icon is
 * hidden.
 */
package app.editor.views

import android.view.DragEvent
import android.view.View
import app.blocks.viewmodel.ExpressionContainer
import app.blocks.viewmodel.OperatorViewModel
import drag.DragData
import drag.DragPayload

class ExpressionDragListener(
  private val viewModel: ExpressionContainer,
  private val dragHandler: DragCallbacks
) : View.OnDragListener {

  interface DragCallbacks {
    fun showIcon(iconRes: Int)

    fun hideIcon()

    fun onDropped()
  }

  /**
   * These casts do not check the payload type, so they are only safe on events for which
   * onDragStarted accepted the drag.
   */
  private fun DragEvent.localInfo() = localState as DragPayload

  private fun DragEvent.dragModel() = localInfo().model as OperatorViewModel

  private fun DragEvent.dragItem() = dragModel().expression

  private fun isExpressionDrag(event: DragEvent): Boolean {
    return (event.localState as? DragPayload)?.model is OperatorViewModel
  }

  private fun onDragStarted(event: DragEvent): Boolean {
    // A false return at ACTION_DRAG_STARTED stops the view from receiving later events for this
    // drag, so the casts in the other handlers only see OperatorViewModel payloads.
    if (!isExpressionDrag(event)) {
      return false
    }
    return viewModel.isCompatibleExpression(event.dragItem())
  }

  /**
   * showIcon is called again on every location event while the expression can attach; when it
   * cannot, the current icon state is left alone.
   */
  private fun onDragMoved(event: DragEvent): Boolean {
    if (!viewModel.canAttachExpression(event.dragItem())) {
      return true
    }
    dragHandler.showIcon(event.dragModel().getOperatorIcon())
    return false
  }

  private fun onDragDropped(event: DragEvent): Boolean {
    val dragItem = event.dragItem()
    if (!viewModel.canAttachExpression(dragItem)) {
      return true
    }
    val dragInfo = event.localInfo()
    // A MOVE detaches the model from its old parent before attaching, so the expression never ends
    // up in two places; other actions attach without removing it.
    if (dragInfo.action == DragData.DragAction.MOVE) {
      dragInfo.model.remove()
    }
    viewModel.attachExpression(dragItem)
    dragHandler.onDropped()
    // Clears the hover state and reports the drop as handled.
    return onDragEnded()
  }

  private fun onDragEnded(): Boolean {
    dragHandler.hideIcon()
    return true
  }

  override fun onDrag(view: View, event: DragEvent): Boolean {
    return when (event.action) {
      DragEvent.ACTION_DRAG_STARTED -> onDragStarted(event)
      DragEvent.ACTION_DRAG_ENTERED -> true
      DragEvent.ACTION_DRAG_LOCATION -> onDragMoved(event)
      // Leaving the target clears the hover state
      DragEvent.ACTION_DRAG_EXITED -> onDragEnded()
      DragEvent.ACTION_DROP -> onDragDropped(event)
      DragEvent.ACTION_DRAG_ENDED -> true
      else -> true
    }
  }
}
