/*
 * On each frame, onDrawOver asks the SelectionProvider to write the selection rectangle into the
 * shared bounds field. It masks the already drawn list when the provider is active and then, if
 * the rectangle is non-empty, strokes it and draws both handles. Paints, the handle drawable and
 * the mask canvas are built once and reused; only the mask bitmap is allocated per frame.
 */
package ui.blocks

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import androidx.recyclerview.widget.RecyclerView
import com.daftmobile.Skribots.v2.R

/**
 * Dims everything outside the selection and outlines it, with a round handle centred on its top
 * and bottom edges. Because it draws in onDrawOver, this happens after the item views are drawn.
 */
class SelectionDecoration(
    private val provider: SelectionProvider,
    resources: Resources
) : RecyclerView.ItemDecoration() {

    private val cornerRadius = resources.getDimension(R.dimen.instruction_item_corner_radius)
    private val handleRadius = resources.getDimension(R.dimen.instruction_selection_handle_diameter) / 2f
    private val bounds = RectF()
    /**
     * Rect() starts empty at the origin, and negative insets grow it by 1.5 radii per side. A
     * radius of 8 gives (-12, -12, 12, 12), three radii wide, which is later moved onto each edge.
     */
    private val handleBounds = Rect().apply {
        inset((-handleRadius * 1.5f).toInt(), (-handleRadius * 1.5f).toInt())
    }
    private val strokePaint = createStrokePaint(resources)
    private val fillPaint = createFillPaint()
    private val maskPaint = createMaskPaint()
    private val handlePaint = createHandlePaint()
    private val handleDrawable = createHandleDrawable(resources)

    private val maskCanvas = Canvas()

    /**
     * The default colour is opaque black, so only its alpha of 255 matters when drawing into the
     * ALPHA_8 mask.
     */
    private fun createFillPaint() = Paint().apply {
        style = Paint.Style.FILL
    }

    private fun createHandlePaint() = Paint(ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private fun createHandleDrawable(resources: Resources) = GradientDrawable().apply {
        gradientType = GradientDrawable.RADIAL_GRADIENT
        colors = intArrayOf(Color.BLACK, Color.TRANSPARENT)
        // The gradient reaches 0.66 of the diameter, so with a 16 px handle the shadow fades out
        // about 10.6 px from the centre, beyond the 8 px white circle.
        gradientRadius = resources.getDimension(R.dimen.instruction_selection_handle_diameter) * 0.66f
    }

    private fun createStrokePaint(resources: Resources) = Paint(ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.instruction_selection_stroke_width)
        // Dashes are four stroke widths long with gaps of three widths, so a 2 px stroke gives 8
        // px on and 6 px off.
        pathEffect = DashPathEffect(floatArrayOf(strokeWidth * 4, strokeWidth * 3), 0f)
        color = Color.WHITE
    }

    private fun createMaskPaint() = Paint().apply {
        // DST_IN keeps the destination pixels, scaled by the alpha of whatever is drawn with this
        // paint.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    private fun drawMask(canvas: Canvas, rect: RectF) {
        // A canvas-sized, alpha-only bitmap is created on each call and recycled at the end.
        val offscreenBitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ALPHA_8)
        maskCanvas.setBitmap(offscreenBitmap)

        // Alpha is 160 everywhere, then 255 inside the rounded rect. Drawn with DST_IN, content
        // outside keeps 160/255 (about 63%) of its alpha, and content inside is unchanged.
        maskCanvas.drawARGB(160, 0, 0, 0)
        maskCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, maskPaint)

        offscreenBitmap.recycle()
    }

    private fun drawHandles(canvas: Canvas) {
        // Centres handleBounds on the top edge; the width is halved in integer maths and the
        // result is truncated.
        handleBounds.offsetTo(
                (bounds.centerX() - handleBounds.width() / 2).toInt(),
                (bounds.top - handleBounds.height() / 2).toInt())
        handleDrawable.bounds = handleBounds
        // The shadow is drawn first so the white circle covers its centre.
        handleDrawable.draw(canvas)
        canvas.drawCircle(bounds.centerX(), bounds.top, handleRadius, handlePaint)

        // Shifting by the selection height moves the same box to the bottom edge.
        handleBounds.offset(0, bounds.height().toInt())
        handleDrawable.bounds = handleBounds
        handleDrawable.draw(canvas)
        canvas.drawCircle(bounds.centerX(), bounds.bottom, handleRadius, handlePaint)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        provider.fillSelectionRect(bounds)
        // The mask is drawn before the empty check. An active provider with an empty rect
        // therefore dims the whole list, because the mask has no cut-out.
        if (provider.isActive) {
            drawMask(canvas, bounds)
        }
        if (bounds.isEmpty) {
            return
        }
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint)
        drawHandles(canvas)
    }

    /**
     * fillSelectionRect writes into the caller's rect instead of returning a new one, so a single
     * RectF serves every frame.
     */
    interface SelectionProvider {
        val isActive: Boolean
        fun fillSelectionRect(rect: RectF)
    }
}
