/*
 * A horizontal row that shows a constant's label, a hidden operator icon and a hidden hover
 * highlight. It also acts as a drop target. bindConstant installs an ExpressionDragListener, which
 * calls showIcon while an attachable expression hovers, hideIcon on exit or drop, and onDropped
 * after attaching. The label's style and sizing come from the bound model, so bindConstant must
 * run before the view is shown.
 */
package app.editor.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.AbstractExpressionViewModel
import com.daftmobile.Skribots.v2.R

class ConstantView<T : AbstractExpressionViewModel>(context: Context)
  : LinearLayout(context), ExpressionDragListener.DragCallbacks {

  val dragThreshold = 0f
  /**
   * Replaced on each bind so that onDropped always forwards to the latest caller's callback.
   */
  private var onDrop = {}

  /**
   * These initializers run before the init block below, so all three children exist when it adds
   * them in this order.
   */
  private val label: TextView = createLabel()
  private val icon = createIcon()
  private val highlight = createHighlight()

  init {
    addView(label)
    // Only the icon gets the operator layout params; the label and highlight keep default params
    // until updateVisibility sizes them.
    addView(icon, createOperatorLayoutParams(context))
    addView(highlight)

    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL

    // Lets children draw beyond their own bounds inside this row.
    clipChildren = false
    isHapticFeedbackEnabled = true
  }

  /**
   * Sizes the label and highlight alike: small when the model's parent is a single value, and with
   * variable width in both cases.
   */
  private fun updateVisibility(constantViewModel: T) {
    label.applyBlockSize(
      small = constantViewModel.isParentSingleValue(),
      variableWidth = true
    )
    highlight.applyBlockSize(
      small = constantViewModel.isParentSingleValue(),
      variableWidth = true
    )
  }

  private fun createLabel(): AppCompatTextView {
    val label = AppCompatTextView(context)
    TextViewCompat.setTextAppearance(label, R.style.TextAppearance_AppCompat_Subhead)
    label.setPaddingRelative(
      label.resources.getDimensionPixelSize(R.dimen.small_margin),
      0,
      label.resources.getDimensionPixelSize(R.dimen.small_margin),
      0
    )
    label.gravity = Gravity.CENTER
    label.setBackgroundResource(R.drawable.expression_background_constant)
    return label
  }

  private fun createIcon(): AppCompatImageView {
    // Starts with the add operator drawable and hidden; showIcon swaps in the dragged operator's
    // icon.
    val icon = createOperatorIconView(context, R.drawable.ic_operator_add)
    icon.visibility = View.GONE
    return icon
  }

  private fun createHighlight(): View {
    val highlight = View(context)
    highlight.setBackgroundResource(R.drawable.expression_background_hover)
    highlight.visibility = View.GONE
    return highlight
  }

  override fun hideIcon() {
    highlight.visibility = View.GONE
    icon.visibility = View.GONE
    label.setBackgroundResource(R.drawable.expression_background_constant)
  }

  /**
   * Shows both the highlight and the icon; the label keeps the constant background, as in
   * hideIcon.
   */
  override fun showIcon(iconRes: Int) {
    highlight.visibility = View.VISIBLE
    icon.visibility = View.VISIBLE
    icon.setImageResource(iconRes)
    label.setBackgroundResource(R.drawable.expression_background_constant)
  }

  override fun onDropped() = onDrop()

  fun bindConstant(
    viewModel: T,
    onDrop: () -> Unit,
    onClick: (T) -> Unit
  ) {
    this.onDrop = onDrop

    label.text = viewModel.getLabel(context)
    // A non-null getIconRes result is used as a color resource for the label text; null leaves the
    // current color in place.
    viewModel.getIconRes()?.let { label.setTextColor(ContextCompat.getColor(context, it)) }
    updateVisibility(viewModel)

    // A new listener is built for each bind, so drops always target the current model.
    setOnDragListener(ExpressionDragListener(viewModel, this))

    setDebouncedClickListener(this) {
      onClick.invoke(viewModel)
    }
  }
}
