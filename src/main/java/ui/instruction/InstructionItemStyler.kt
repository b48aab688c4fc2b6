/*
 * Styles instruction rows: builds a GradientDrawable background whose rounded corners depend on
 * the block's type, sets label text, and tints icons with the block's color.
 */
package ui.instruction

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.block.ui.BlockBase
import app.block.ui.LeafBlock
import app.block.ui.PinnedBlock
import app.block.ui.TutorialBlock
import app.block.ui.TwoBranchBlock
import app.support.loadDrawableCompat
import com.daftmobile.Skribots.v2.R

object InstructionItemStyler {

    /**
     * GradientDrawable.cornerRadii takes two values (x and y) per corner, so times counts corners:
     * zeroRadii(1) is [0f, 0f].
     */
    private fun zeroRadii(times: Int): FloatArray {
        return (1..2 * times).map { 0f }.toFloatArray()
    }

    private fun uniformRadii(times: Int, cornerRadius: Float): FloatArray {
        return (1..2 * times).map { cornerRadius }.toFloatArray()
    }

    /**
     * mutate() lets the radii change without touching other users of the same drawable state. The
     * result is null if the resource is not a GradientDrawable, which clears the view's
     * background.
     */
    private fun createBackground(
        background: Int,
        radii: FloatArray,
        context: android.content.Context
    ): GradientDrawable? =
        loadDrawableCompat(context, background)?.mutate()
            ?.let { it as? GradientDrawable }
            ?.apply { cornerRadii = radii }

    fun applyBackground(view: View, item: BlockBase) {
        // getDimension returns the dimension already converted to pixels.
        val cornerRadius = view.resources.getDimension(R.dimen.instruction_item_corner_radius)
        val background = item.background
        val radii = buildCornerRadii(item, cornerRadius)
        view.background = createBackground(background, radii, view.context)
    }

    fun bindText(view: TextView, item: BlockBase) {
        view.text = item.labelFactory.resolve(view.context)
    }

    fun tintIcon(view: ImageView, item: BlockBase) {
        val color = item.color
        view.setColorFilter(color.resolveColor(view.context))
    }

    /**
     * The receiver is a color resource id, turned into a color int for the current context.
     */
    private fun Int.resolveColor(context: android.content.Context): Int =
        ContextCompat.getColor(context, this)

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left, and each branch yields 8 floats.
     * With radius 8, LeafBlock gives [0,0,8,8,8,8,8,8], squaring only top-left.
     */
    private fun buildCornerRadii(block: BlockBase, cornerRadius: Float): FloatArray =
        when (block) {
            is TutorialBlock -> uniformRadii(4, cornerRadius)
            is TwoBranchBlock -> uniformRadii(3, cornerRadius) + zeroRadii(1)
            is PinnedBlock -> zeroRadii(1) + uniformRadii(2, cornerRadius) + zeroRadii(1)
            is LeafBlock -> zeroRadii(1) + uniformRadii(3, cornerRadius)
            else -> uniformRadii(4, cornerRadius)
        }
}
