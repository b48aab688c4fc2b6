/*
 * Lists the supported robot kinds, each with a label, colors, a small icon, a list icon, a block
 * icon and an active flag. fromName matches a displayed label back to its kind through the current
 * resources. createCheckBox builds a CheckBox whose background, left icon and text color are state
 * lists keyed on the checked state. createBackground, createCheckIcon and createTextColors each
 * supply one of these lists. The view's tag carries the enum constant, so a selection can be read
 * back from the view.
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
 * unselectedColor tints the unchecked icon and text. accentColor fills the background in both
 * states. selectedColor gives the checked border, checked icon tint and checked text.
 */
enum class RobotType(
    @StringRes private val nameRes: Int,
    @ColorRes private val unselectedColor: Int,
    @ColorRes val accentColor: Int,
    @ColorRes private val selectedColor: Int,
    @DrawableRes private val iconRes: Int,
    private val listIconRes: Int,
    @DrawableRes private val blockIconRes: Int,
    private val active : Boolean
) {
    /**
     * Rider shares its border and icons with Skribot and its accent color with MyRobot.
     */
    Rider(R.string.robot_type_rider, android.R.color.white,
        R.color.project_type_my_robot, R.color.project_type_rider_border, R.drawable.ic_rider_small, R.drawable.ic_rider_big, R.drawable.ic_skribot_block, false),
    /**
     * Skribot is the only constant constructed with active set to true.
     */
    Skribot(R.string.robot_type_skribot, android.R.color.white,
        R.color.project_type_rider, R.color.project_type_rider_border, R.drawable.ic_rider_small, R.drawable.ic_rider_big, R.drawable.ic_skribot_block, true),
    MusicStation(R.string.robot_type_music_station, android.R.color.white,
        R.color.project_type_music_station, R.color.project_type_music_station_border, R.drawable.ic_music_station_icon, R.drawable.ic_music_station_icon_big, R.drawable.ic_music_station_icon_big, false),
    /**
     * MyRobot reuses the music station icons and differs from MusicStation by label and colors.
     */
    MyRobot(R.string.robot_type_my_robot, android.R.color.white,
        R.color.project_type_my_robot, R.color.project_type_my_robot_border, R.drawable.ic_music_station_icon, R.drawable.ic_music_station_icon_big, R.drawable.ic_music_station_icon_big, false),
    SkriController(R.string.robot_type_skricontroller, android.R.color.white,
        R.color.project_type_skricontroller, R.color.project_type_skricontroller_border,
        R.drawable.ic_skricontorller_small, R.drawable.ic_skricontroller_big, R.drawable.ic_skricontroller_block, false),
    SkriControllerProto(R.string.robot_type_skricontroller_proto, android.R.color.white,
            R.color.project_type_skricontroller_proto, R.color.project_type_skricontroller_proto_border,
            R.drawable.ic_skricontroller_proto_icon, R.drawable.ic_skricontroller_proto_icon, R.drawable.ic_icon_block_proto, false);

    companion object {
        /**
         * Matches by the localized label, so the result depends on the current locale. Example: if
         * the Skribot label resolves to the given text, Skribot is returned. A null context, no
         * match, or any exception while resolving strings all give null.
         */
        fun fromName(context: Context?, name: String): RobotType? {
            if (context == null) {
                return null
            }

            return try {
                values().firstOrNull { context.getString(it.visibleName) == name }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Same lookup as fromName, under a second name.
         */
        fun findByName(context: Context?, name: String) = fromName(context, name)
    }

    /**
     * These read-only accessors expose the private resource ids held by each constant.
     */
    val visibleName get() = nameRes
    fun isActive() = active
    val blockIcon get() = blockIconRes
    val listIcon get() = listIconRes

    /**
     * Returns null when there is no context, so callers must handle a missing checkbox.
     */
    fun createCheckBox(context: Context?): CheckBox? {
        context ?: return null
        // Six density-independent pixels as whole pixels, e.g. density 2.75 gives 16.5, truncated
        // to 16.
        val padding = (6 * context.resources.displayMetrics.density).toInt()

        val handle = CheckBox(context).apply {
            background = createBackground(context)
            setTextColor(createTextColors(context))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setText(nameRes)
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_regular)
            // The standard check mark is replaced with R.drawable.empty, and the checked state is
            // shown by the left compound drawable instead.
            buttonDrawable = loadDrawableCompat(context, R.drawable.empty)
            setCompoundDrawablesWithIntrinsicBounds(createCheckIcon(context), null, null, null)
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            // Lets selection handlers recover which RobotType a clicked view stands for.
            tag = this@RobotType
        }
        return handle
    }

    //region checkbox factory

    private fun createBackground(context: Context?): StateListDrawable {
        // Both shapes are created even without a context, so the state list always has two
        // entries, unstyled when context is null.
        val backgroundUnchecked = GradientDrawable()
        val backgroundChecked = GradientDrawable()

        if (context != null) {
            val uncheckedBackgroundColor = ContextCompat.getColor(context, accentColor)
            val checkedBorderColor = ContextCompat.getColor(context, selectedColor)

            // Corner radius 5dp and border 2dp, e.g. density 2 gives 10 and 4 pixels.
            val cornerRadius = 5 * context.resources.displayMetrics.density
            val borderWidth = 2 * context.resources.displayMetrics.density

            with(backgroundUnchecked) {
                setColor(uncheckedBackgroundColor)
                // The unchecked border uses the fill color, so both states keep the same border
                // width and only the checked border shows a distinct color.
                setStroke(borderWidth.toInt(), uncheckedBackgroundColor)
                // Eight values are the x and y radius of each corner in turn, all equal here.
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
            // The first matching entry wins, and the negated attribute means "not checked", so
            // each view state matches exactly one shape.
            addState(intArrayOf(android.R.attr.state_checked), backgroundChecked)
            addState(intArrayOf(-android.R.attr.state_checked), backgroundUnchecked)
        }
    }

    private fun createCheckIcon(context: Context?): StateListDrawable {
        // Stays null without a context or when loading fails, and a null icon adds no entry to the
        // list.
        var unchecked: Drawable? = null
        var checked: Drawable? = null

        if (context != null) {
            val uncheckedColor = ContextCompat.getColor(context, unselectedColor)
            val checkedColor = ContextCompat.getColor(context, selectedColor)

            // Each state gets its own loaded icon with its own color filter. MULTIPLY by white
            // keeps original colors, so unchecked icons are untinted.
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

        // Index 0 goes with checked and index 1 with unchecked. Without a context both stay 0, a
        // transparent color.
        val colors = intArrayOf(0, 0)

        if(context != null) {
            colors[0] = ContextCompat.getColor(context, selectedColor)
            colors[1] = ContextCompat.getColor(context, unselectedColor)
        }

        return ColorStateList(states, colors)
    }

    //endregion
}
