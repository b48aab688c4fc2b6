/*
 * Lays out and paints a nested block program inside a RecyclerView. getItemOffsets indents each
 * row by the length of its start-block chain and adds top and bottom gaps by block type. onDraw
 * paints one colored bar per chain level in that indent, then caps and a labeled empty-slot
 * placeholder around branch blocks. All geometry is read from the BlockSequence by adapter
 * position, so it must match the adapter's current data. A shared scratch Rect carries each row's
 * vertical bounds from drawItems into drawSection and drawItemBackgrounds.
 */
package ui.blocks

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.block.ui.BranchBlock
import app.block.ui.ElseBlock
import app.block.ui.EmptyBlock
import app.block.ui.IrqBlock
import app.block.ui.IrqIfBlock
import app.block.ui.LeafBlock
import app.block.ui.PinnedBlock
import app.block.ui.PlaceholderBlock
import app.block.ui.TutorialBlock
import app.block.ui.TwoBranchBlock
import com.daftmobile.Skribots.v2.R

/**
 * verticalItemsSpacing is used as the horizontal gap between bar columns, so each nesting level
 * takes blockWidth + verticalItemsSpacing pixels; with blockWidth 8 and spacing 4, level 2 spans x
 * 24..32 past the left offset.
 */
class BlockSpacingDecoration(
    private var itemsHelper: BlockSequence,
    private val horizontalItemsSpacing: Int,
    private val verticalItemsSpacing: Int,
    private val endBlockItemSpacing: Int,
    private val emptyBlockPlaceholderHeight: Int,
    private val emptyBlockPlaceholderCornerRadius: Float,
    private val blockWidth: Int,
    private val placeholderText: String,
    private val ignoreFirstElementSpacing: Boolean = false,
    private val irqBlockSpacing: Int = 0,
) :
    RecyclerView.ItemDecoration() {
    private val controlPaint = Paint()
    private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val irqPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.SUBPIXEL_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

    private val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Read from resources in onDraw only when irqBlockSpacing > 0, right before
     * drawPuzzlePlaceholder uses it.
     */
    private var puzzleHeight: Int = 0

    private val controlFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val irqFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reused on every frame to avoid allocation; callers must set every edge they rely on before
     * drawing with it.
     */
    private val scratchRect = Rect()
    private val scratchRectF = RectF()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val adapterPosition = parent.getChildAdapterPosition(view)

        // A view with no adapter position cannot be looked up in the sequence, so it gets no
        // offsets.
        if (adapterPosition == RecyclerView.NO_POSITION) return

        val item = itemsHelper.getItem(adapterPosition)

        // With ignoreFirstElementSpacing set, position 0 keeps whatever top offset super left.
        if (adapterPosition > 0 || !ignoreFirstElementSpacing) {
            applyTopSpacing(outRect, item, adapterPosition)
        }

        applyLeftOffset(outRect, adapterPosition)

        // The upper limit is itemCount - 2 because applyBottomSpacing reads position + 1; with 5
        // items, positions 0..3 qualify and the last item never gets bottom spacing.
        parent.adapter?.let { adapter ->
            if (adapterPosition >= 0 && adapterPosition <= adapter.itemCount - 2) {
                applyBottomSpacing(outRect, adapterPosition)
            }
        }
    }

    /**
     * Colors and text size are resolved from the context on every call, so changes in the theme or
     * resources show up on the next frame.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        controlPaint.color = ContextCompat.getColor(parent.context, R.color.controlColor)
        irqPaint.color = ContextCompat.getColor(parent.context, R.color.irqColor)
        whitePaint.color = ContextCompat.getColor(parent.context, android.R.color.white)

        textPaint.apply {
            color = ContextCompat.getColor(parent.context, R.color.textColorTertiary)
            textSize = parent.context.resources.getDimension(R.dimen.placeholder_label_size)
            textAlign = Paint.Align.CENTER
        }

        controlFillPaint.color = ContextCompat.getColor(parent.context, R.color.controlColor)
        irqFillPaint.color = ContextCompat.getColor(parent.context, R.color.irqColor)

        drawItems(parent, canvas)

        // Drawn after the bars, so the strip paints over them where they overlap.
        if (irqBlockSpacing > 0) {
            placeholderPaint.color =
                ContextCompat.getColor(parent.context, R.color.placeholderBackgroundColor)
            puzzleHeight =
                parent.context.resources.getDimensionPixelSize(R.dimen.code_block_puzzle_height)
            drawPuzzlePlaceholder(parent, canvas)
        }
    }

    // Fills a strip above IRQ/empty blocks that start a chain
    private fun drawPuzzlePlaceholder(parent: RecyclerView, canvas: Canvas) {
        // Walks only the attached children, so rows that are scrolled off are skipped.
        val layoutManager = parent.layoutManager ?: return

        (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }.forEach { view ->
            val adapterPosition = parent.getChildAdapterPosition(view)

            if (adapterPosition == RecyclerView.NO_POSITION) return@forEach

            val item = itemsHelper.getItem(adapterPosition)

            // Only IrqIfBlock or EmptyBlock rows at the top level (empty start chain) get the
            // strip, which runs across the full parent width from the view's top down puzzleHeight
            // pixels.
            if ((item is IrqIfBlock || item is EmptyBlock) && itemsHelper.getStartBlockChain(
                    adapterPosition
                ).isEmpty()
            ) {
                scratchRect.right = parent.measuredWidth
                scratchRect.left = 0
                scratchRect.top = view.top
                scratchRect.bottom = view.top + puzzleHeight

                drawRect(canvas, scratchRect, placeholderPaint)
            }
        }
    }

    private fun drawItems(parent: RecyclerView, canvas: Canvas) {
        parent.layoutManager?.let { layoutManager ->
            (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }.forEach { view ->
                if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return@forEach
                // Left and right are zeroed here and set later for each bar column; top and bottom
                // span the decorated row plus endBlockItemSpacing.
                scratchRect.right = 0
                scratchRect.left = 0
                scratchRect.top = layoutManager.getDecoratedTop(view)
                scratchRect.bottom = layoutManager.getDecoratedBottom(view) + endBlockItemSpacing

                // The bars start at the parent's start padding, and the item's decorated right
                // edge limits how wide the placeholder label can be.
                drawSection(
                    canvas,
                    parent.getChildAdapterPosition(view),
                    parent.paddingStart,
                    layoutManager.getDecoratedRight(view)
                )
            }
        }
    }

    /**
     * The row's own item sits one level deeper than its chain, so its caps and bar use column
     * index chain.size.
     */
    private fun drawSection(canvas: Canvas, parentPosition: Int, leftOffset: Int, rightBound: Int) {
        val chain = itemsHelper.getStartBlockChain(parentPosition)

        drawItemBackgrounds(canvas, chain, leftOffset)

        val item = itemsHelper.getItem(parentPosition)

        if (needsTopCap(item)) {
            // Works on a copy so that the bottom cap still starts from the item's own bounds
            val rect = Rect(scratchRect)
            // getFollowingItems must return a non-empty list here, because last() throws on an
            // empty list; when its last entry has the item's id, the bar grows upward by
            // emptyBlockPlaceholderHeight and the label is drawn.
            val placeholderExtension =
                if (itemsHelper.getFollowingItems(parentPosition).last().hasSameId(item)) {
                    emptyBlockPlaceholderHeight
                } else {
                    0
                }
            // Because scratchRect.bottom already includes endBlockItemSpacing, top ends up at
            // decoratedBottom minus the extension; for example, decoratedBottom 190, spacing 10
            // and extension 40 give bottom 200 and top 150.
            rect.top = rect.bottom - placeholderExtension - endBlockItemSpacing
            // With chain size 1, blockWidth 8, spacing 4 and leftOffset 16, the column spans x
            // 28..36.
            rect.right =
                (chain.size + 1) * (blockWidth + verticalItemsSpacing) + leftOffset - verticalItemsSpacing
            rect.left = chain.size * (blockWidth + verticalItemsSpacing) + leftOffset

            if (itemsHelper.getFollowingItems(parentPosition).last().hasSameId(item)) {
                drawPlaceholderLabel(canvas, rect, rightBound, getItemPaint(item))
            }

            drawRect(canvas, rect, getItemPaint(item))

            // The oval is a 2*blockWidth square whose left edge is the bar's right edge, so the
            // cap is a fillet of radius blockWidth.
            scratchRectF.set(rect)
            scratchRectF.left = scratchRectF.right
            scratchRectF.bottom = scratchRectF.top + 2 * blockWidth
            scratchRectF.right = scratchRectF.left + 2 * blockWidth
            drawTopCap(canvas, scratchRectF, getFillPaint(item))
        }

        if (needsBottomCap(item)) {
            // Vertical bounds come from the row's scratchRect, which the top cap left untouched
            // because it worked on a copy; the oval ends endBlockItemSpacing below the decorated
            // top.
            scratchRectF.set(scratchRect)
            scratchRectF.bottom = scratchRectF.top + endBlockItemSpacing
            scratchRectF.top = scratchRectF.bottom - 2 * blockWidth
            scratchRectF.left =
                (chain.size + 1) * (blockWidth + verticalItemsSpacing) + leftOffset - verticalItemsSpacing.toFloat()
            scratchRectF.right = scratchRectF.left + 2 * blockWidth
            drawBottomCap(canvas, scratchRectF, getFillPaint(item))
        }
    }

    /**
     * Fills the bottom-left corner outside the oval, bounded by the left edge, a counterclockwise
     * quarter arc from left-middle to bottom-center, and the closing line.
     */
    private fun drawBottomCap(canvas: Canvas, rectF: RectF, fillPaint: Paint) {
        canvas.drawPath(Path().apply {
            moveTo(rectF.left, rectF.bottom)
            lineTo(rectF.left, rectF.top + rectF.height() / 2)
            arcTo(rectF, 180.0f, -90.0f)
            close()
        }, fillPaint)
    }

    /**
     * Fills the top-left corner outside the oval, bounded by the left edge, a clockwise quarter
     * arc from left-middle to top-center, and the closing line.
     */
    private fun drawTopCap(canvas: Canvas, rectF: RectF, fillPaint: Paint) {
        canvas.drawPath(Path().apply {
            moveTo(rectF.left, rectF.top)
            lineTo(rectF.left, rectF.top + rectF.height() / 2)
            arcTo(rectF, 180.0f, 90.0f)
            close()
        }, fillPaint)
    }

    private fun needsTopCap(item: BlockBase): Boolean {
        return item is TwoBranchBlock || item is PinnedBlock
    }

    private fun needsBottomCap(item: BlockBase): Boolean {
        return item is TwoBranchBlock || item is LeafBlock
    }

    /**
     * Caps use the IRQ color for both IrqIfBlock and IrqBlock, while bars and labels use it only
     * for IrqIfBlock.
     */
    private fun getFillPaint(item: BlockBase): Paint {
        return if (item is IrqIfBlock || item is IrqBlock) irqFillPaint else controlFillPaint
    }

    private fun getItemPaint(item: BlockBase): Paint {
        return if (item is IrqIfBlock) irqPaint else controlPaint
    }

    /**
     * Keeps the top and bottom that drawItems set and overwrites left and right for each column,
     * so after the loop scratchRect holds the last column's horizontal edges.
     */
    private fun drawItemBackgrounds(
        canvas: Canvas,
        chain: List<BlockBase>,
        leftOffset: Int
    ) {
        chain.forEachIndexed { index, item ->
            scratchRect.right =
                (index + 1) * (blockWidth + verticalItemsSpacing) + leftOffset - verticalItemsSpacing
            scratchRect.left = index * (blockWidth + verticalItemsSpacing) + leftOffset
            drawRect(canvas, scratchRect, getItemPaint(chain[index]))
        }
    }

    /**
     * The white background starts one blockWidth in from the bar's left edge, which is the bar's
     * right edge, and reaches verticalItemsSpacing past the item's right.
     */
    private fun drawPlaceholderLabel(canvas: Canvas, rect: Rect, rightBound: Int, item: Paint) {
        val placeholderBackgroundRect = Rect(rect).apply {
            left += blockWidth
            right = rightBound + verticalItemsSpacing
        }
        val rectF = RectF(placeholderBackgroundRect)
        canvas.drawRoundRect(
            rectF,
            emptyBlockPlaceholderCornerRadius,
            emptyBlockPlaceholderCornerRadius,
            whitePaint
        )

        // Since ascent is negative, subtracting half of the sum centers the glyphs; with ascent
        // -30 and descent 8, the baseline lands 11 px below the center.
        val textHeight = textPaint.descent() + textPaint.ascent()
        val textOffset = (textHeight) / 2

        canvas.drawText(
            placeholderText,
            placeholderBackgroundRect.exactCenterX(),
            placeholderBackgroundRect.exactCenterY() - textOffset,
            textPaint
        )
    }

    private fun drawRect(canvas: Canvas, rect: Rect, paint: Paint) {
        canvas.drawRect(rect, paint)
    }

    /**
     * This indent equals the width of the bars drawItemBackgrounds draws, plus one trailing gap;
     * for example, 2 levels at 12 px each give 24.
     */
    private fun applyLeftOffset(outRect: Rect, adapterPosition: Int) {
        outRect.left =
            itemsHelper.getStartBlockChain(adapterPosition).size * (blockWidth + verticalItemsSpacing)
    }

    /**
     * Adds room for the empty-slot placeholder that drawSection paints above a following LeafBlock
     * or TwoBranchBlock.
     */
    private fun applyBottomSpacing(outRect: Rect, adapterPosition: Int) {
        val item = itemsHelper.getItem(adapterPosition)
        val nextItem = itemsHelper.getItem(adapterPosition + 1)

        if (item is PinnedBlock && (nextItem is LeafBlock || nextItem is TwoBranchBlock)) {
            outRect.bottom += emptyBlockPlaceholderHeight
        } else if (item is TwoBranchBlock && nextItem is LeafBlock) {
            outRect.bottom += emptyBlockPlaceholderHeight
        }
    }

    /**
     * The first matching branch wins, and types that match no branch keep the top offset super
     * set; only top-level BranchBlocks get the extra irqBlockSpacing.
     */
    private fun applyTopSpacing(outRect: Rect, item: BlockBase, adapterPosition: Int) {
        when (item) {
            is LeafBlock, is ElseBlock -> {
                outRect.top = endBlockItemSpacing
            }
            is PlaceholderBlock, is TutorialBlock -> {
                outRect.top = horizontalItemsSpacing
            }
            is BranchBlock -> {
                if (itemsHelper.getStartBlockChain(adapterPosition).isEmpty())
                    outRect.top = horizontalItemsSpacing + irqBlockSpacing
                else
                    outRect.top = horizontalItemsSpacing
            }
        }
    }

    /**
     * Takes effect on the next offset and draw pass; nothing here triggers one.
     */
    fun setItemsHelper(itemsHelper: BlockSequence) {
        this.itemsHelper = itemsHelper
    }
}
