/*
 * Extension helpers for views: measuring at the origin, instant visibility changes, 300 ms alpha
 * fades, paired horizontal slides, padding from dimension resources, start drawables and
 * recolouring a GradientDrawable background. Every animation is an ObjectAnimator with an
 * AnimatorAdapter listener. Showing happens at animation start and hiding at animation end, so a
 * view stays visible for the whole motion. The object at the end exposes some helpers as plain
 * functions that take the view first.
 */
package app.support

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.daftmobile.Skribots.v2.R

/**
 * Measure must run first, or measuredWidth and measuredHeight are stale; the view is then placed
 * at the origin without a parent layout pass.
 */
fun View.measureAndLayout(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    measure(widthMeasureSpec, heightMeasureSpec)
    layout(0, 0, measuredWidth, measuredHeight)
}

/**
 * For example, makeExactMeasureSpec(200) passed to measureAndLayout forces that dimension to 200
 * px.
 */
fun makeExactMeasureSpec(size: Int): Int {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.fadeIn() {
    // An already visible view is skipped, so a repeated call does not restart from alpha 0.
    if (visibility == View.VISIBLE) return
    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }
        })
        start()
    }
}

fun View.fadeOut() {
    // Only GONE is skipped, so an INVISIBLE view still runs the fade.
    if (visibility == View.GONE) return
    ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view is left at alpha 0, and fadeIn starts from 0 anyway.
                visibility = View.GONE
            }
        })
        start()
    }
}

/**
 * Moves currentView left by its own measured width while nextView enters from the right, both over
 * 300 ms on x. For example, with width 400 current goes 0 to -400 and next goes 400 to 0. A null
 * currentView gives width 0.
 */
fun slideRight(currentView: View?, nextView: View?, onEnd: (() -> Unit)? = null) {
    val width = currentView?.measuredWidth?.toFloat() ?: 0f
    ObjectAnimator.ofFloat(currentView, "x", 0f, -width).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // onEnd runs before currentView is hidden here, while slideLeft hides first, so a
                // callback here still sees currentView VISIBLE.
                onEnd?.invoke()
                currentView?.hide()
            }
        })
        start()
    }
    ObjectAnimator.ofFloat(nextView, "x", width, 0f).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationStart(animation: Animator) {
                nextView?.show()
            }
        })
        start()
    }
}

/**
 * Mirrors slideRight: currentView goes from 0 to width, and nextView goes from -width to 0.
 */
fun slideLeft(currentView: View?, nextView: View?, onEnd: (() -> Unit)? = null) {
    val width = currentView?.measuredWidth?.toFloat() ?: 0f
    ObjectAnimator.ofFloat(currentView, "x", 0f, width).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                currentView?.hide()
                onEnd?.invoke()
            }
        })
        start()
    }
    ObjectAnimator.ofFloat(nextView, "x", -width, 0f).apply {
        duration = 300
        addListener(object : AnimatorAdapter() {
            override fun onAnimationStart(animation: Animator) {
                nextView?.show()
            }
        })
        start()
    }
}

fun View.setPaddingAll(dimenRes: Int) {
    // getDimensionPixelOffset truncates to whole pixels, and the one value is used on all four
    // sides.
    resources.getDimensionPixelOffset(dimenRes).let {
        setPadding(it, it, it, it)
    }
}

fun TextView.setStartDrawable(value: Drawable?) {
    // The relative start is left in LTR and right in RTL, and null clears the icon; the other
    // three positions are always cleared.
    setCompoundDrawablesRelativeWithIntrinsicBounds(value, null, null, null)
}

fun setStartIcon(view: TextView, value: Drawable?) = view.setStartDrawable(value)

fun Long.isUnspecified(): Boolean {
    // True only for exactly 0xFFFFFFFF as a Long; -1L, which has the same low 32 bits, does not
    // match.
    return this == 0xFFFFFFFF
}

fun View.setCircleColor(color: Long) {
    // toInt keeps only the low 32 bits, so the Long can carry an unsigned ARGB value.
    val rawColor = color.toInt()
    // Only a GradientDrawable background can be recoloured; any other background makes the call a
    // no-op.
    val backgroundDrawable = background as? GradientDrawable ?: return
    backgroundDrawable.setColor(rawColor)
    // The unspecified value still sets the fill, but the stroke uses R.color.grey instead.
    val strokeColor = if (color.isUnspecified()) {
        ContextCompat.getColor(context, R.color.grey)
    } else {
        rawColor
    }
    backgroundDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.change_expression_item_stroke_width), strokeColor)
    invalidate()
}

fun createClickListener(): DialogInterface.OnClickListener {
    // The listener ignores both the dialog and the index of the pressed button.
    return DialogInterface.OnClickListener { _, _ -> }
}

/**
 * The call forms of the view helpers above that take the view as their first argument.
 */
object DialogClickListeners {
    /**
     * show and makeVisible both set VISIBLE at once, with no fade.
     */
    fun show(view: View) = view.show()
    fun hide(view: View) = view.hide()
    fun makeVisible(view: View) = view.show()
    fun setPaddingDimen(view: View, dimenRes: Int) = view.setPaddingAll(dimenRes)
    /**
     * The colour uses the same Long encoding as setCircleColor, including the unspecified value.
     */
    fun applyColor(view: View, color: Long) = view.setCircleColor(color)

    /** The same inset as setPaddingDimen: a view sets it on itself, before it has layout params. */
    fun applyMargin(view: View, dimenRes: Int) = view.setPaddingAll(dimenRes)

    /** Whether the colour (ARGB in the low 32 bits) is dark enough to need light text on it. */
    fun isDarkColor(color: Long): Boolean = ColorUtils.calculateLuminance(color.toInt()) < 0.5
}
