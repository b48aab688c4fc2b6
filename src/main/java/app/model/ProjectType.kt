/*
 * Defines the kinds of project a user can pick, each tied to a label, three colors and an icon
 * from the app resources. createCheckBox turns one kind into a ready-styled CheckBox. The checked
 * state drives three state lists: the background from createBackground, the left icon from
 * createCheckIcon and the text colors from createTextColors. Together they swap the border, icon
 * tint and text color when the box is checked. The view's tag holds the enum constant.
 */
package app.model

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.widget.CheckBox
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.support.loadDrawableCompat
import com.daftmobile.Skribots.v2.R

/**
 * unselectedColor tints the unchecked icon and unchecked text. accentColor fills the background in
 * both states. selectedColor gives the checked border, the checked icon tint and the checked text.
 */
enum class ProjectType(
    @StringRes private val nameRes: Int,
    @ColorRes private val unselectedColor: Int,
    @ColorRes val accentColor: Int,
    @ColorRes private val selectedColor: Int,
    @DrawableRes private val iconRes: Int,
    @DrawableRes private val listIconRes: Int
) {
    /**
     * All three kinds use white as unselected color, so their unchecked icon and text differ only
     * by the underlying resources.
     */
    ExampleBlock(R.string.project_type_example_block, android.R.color.white,
        R.color.project_type_example_block, R.color.project_type_example_block_border,
        R.drawable.ic_instructions_ico, R.drawable.ic_instrukcje_ico_big),

    Program(R.string.project_type_program, android.R.color.white,
        R.color.project_type_rider, R.color.project_type_rider_border, R.drawable.ic_rider_small, R.drawable.ic_rider_big),
    Block(R.string.project_type_block, android.R.color.white,
        R.color.project_type_block, R.color.project_type_block_border, R.drawable.ic_project_block_small, R.drawable.ic_project_block_big);

    /**
     * Returns null when there is no context, so callers must handle a missing checkbox.
     */
    fun createCheckBox(context: Context?): CheckBox? {
        context ?: return null
        // Six density-independent pixels converted to pixels and truncated, e.g. density 1.5 gives
        // 9.0 and then 9, density 2 gives 12.
        val padding = (6 * context.resources.displayMetrics.density).toInt()

        val handle = CheckBox(context).apply {
            background = createBackground(context)
            setTextColor(createTextColors(context))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setText(nameRes)
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_regular)
            // The standard check mark is replaced with R.drawable.empty, and checked state is
            // shown instead by the left compound drawable built below.
            buttonDrawable = loadDrawableCompat(context, R.drawable.empty)
            setCompoundDrawablesWithIntrinsicBounds(createCheckIcon(context), null, null, null)
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            // Lets a listener holding only the view map it back to its ProjectType.
            tag = this@ProjectType
        }
        return handle
    }

    //region checkbox factory

    private fun createBackground(context: Context?): StateListDrawable {
        // Both shapes exist even without a context, so the state list always gets two entries,
        // left unstyled when context is null.
        val backgroundUnchecked = GradientDrawable()
        val backgroundChecked = GradientDrawable()

        if (context != null) {
            val uncheckedBackgroundColor = ContextCompat.getColor(context, accentColor)
            val checkedBorderColor = ContextCompat.getColor(context, selectedColor)

            // Corner radius is 5dp and border 2dp in pixels, e.g. density 3 gives radius 15 and
            // border width 6.
            val cornerRadius = 5 * context.resources.displayMetrics.density
            val borderWidth = 2 * context.resources.displayMetrics.density

            with(backgroundUnchecked) {
                setColor(uncheckedBackgroundColor)
                // The unchecked border is drawn in the fill color, so both states keep the same
                // border width and only the border color changes on check.
                setStroke(borderWidth.toInt(), uncheckedBackgroundColor)
                // Eight values are the x and y radius of each of the four corners, all equal here.
                cornerRadii = floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius
                )
            }

            with(backgroundChecked) {
                setColor(uncheckedBackgroundColor)
                setStroke(borderWidth.toInt(), checkedBorderColor)
                cornerRadii = floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius
                )
            }
        }

        return StateListDrawable().apply {
            // A StateListDrawable uses the first entry whose states match. The negated attribute
            // matches "not checked", so each view state has exactly one match.
            addState(intArrayOf(android.R.attr.state_checked), backgroundChecked)
            addState(intArrayOf(-android.R.attr.state_checked), backgroundUnchecked)
        }
    }

    private fun createCheckIcon(context: Context?): StateListDrawable {
        // Stays null when there is no context or loading fails, and a null state is simply not
        // added to the list.
        var unchecked: Drawable? = null
        var checked: Drawable? = null

        if (context != null) {
            val uncheckedColor = ContextCompat.getColor(context, unselectedColor)
            val checkedColor = ContextCompat.getColor(context, selectedColor)

            // The icon is loaded once per state and each result gets its own color filter.
            // MULTIPLY with white leaves colors unchanged, so unchecked icons keep their own
            // colors.
            unchecked = loadDrawableCompat(context, iconRes)?.apply { setColorFilter(uncheckedColor, PorterDuff.Mode.MULTIPLY) }
            checked = loadDrawableCompat(context, iconRes)?.apply { setColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY) }
        }

        return StateListDrawable().apply {
            checked?.let { addState(intArrayOf(android.R.attr.state_checked), it) }
            unchecked?.let { addState(intArrayOf(-android.R.attr.state_checked), it) }
        }
    }

    private fun createTextColors(context: Context?): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked))

        // Index 0 pairs with the checked state and index 1 with unchecked. Without a context both
        // stay 0, which is a fully transparent color.
        val colors = intArrayOf(0, 0)

        if(context != null) {
            colors[0] = ContextCompat.getColor(context, selectedColor)
            colors[1] = ContextCompat.getColor(context, unselectedColor)
        }

        return ColorStateList(states, colors)
    }

    //endregion

    companion object {}
}
