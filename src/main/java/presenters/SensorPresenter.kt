package presenters

import android.graphics.Point
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.blocks.Instruction
import drag.DragData.DragAction
import drag.DragItemData
import drag.DragStart
import drag.InstructionDragBuilder
import drag.InstructionShadowBuilder
import ui.blocks.InstructionAdapter
import ui.blocks.InstructionBuilder

/**
 * Starts the drags of program blocks over the program list: a new block from the shelf, or the
 * blocks taken from the list. The shadow draws the dragged items as the list shows them.
 */
class SensorPresenter(private val recyclerView: RecyclerView) : InstructionDragBuilder, InstructionShadowBuilder {

    override fun build(instruction: Instruction, action: DragAction): DragStart =
        start(InstructionBuilder.buildInstructions(instruction), action, null)

    override fun build(items: List<BlockBase>, action: DragAction, offset: Point): DragStart =
        start(items, action, offset)

    private fun start(items: List<BlockBase>, action: DragAction, offset: Point?) =
        DragStart(ItemsShadow(render(items), offset), DragItemData(items, action))

    /**
     * Lays the items out off screen in a list as wide as the program list.
     */
    private fun render(items: List<BlockBase>): View {
        val context = recyclerView.context
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        val adapter = InstructionAdapter(items, context.resources, true)
        list.adapter = adapter
        adapter.attachDecoration(list)
        val width = if (recyclerView.width > 0) recyclerView.width else context.resources.displayMetrics.widthPixels
        list.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return list
    }

    /**
     * Holds the finger at offset within the shadow, or at its centre without one.
     */
    private class ItemsShadow(view: View, private val offset: Point?) : View.DragShadowBuilder(view) {
        override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
            offset?.let { outShadowTouchPoint.set(it.x, it.y) }
        }
    }
}
