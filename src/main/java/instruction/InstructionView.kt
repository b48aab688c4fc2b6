/*
 * A text-view entry of the block menu. bind copies the item's text, icon and node factory onto the
 * view, then installs two gesture recognizers on one delegate. A one-finger long press passes to
 * the caller's drag listener, and a double tap passes to the tutorial listener. Every touch is
 * routed through that delegate, and its recognizers are cleared when the view leaves the window.
 * generateNode is only set by bind, so bind must run before it is read.
 */
package instruction

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.blocks.TreeNode
import com.daftmobile.Skribots.v2.R
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer
import it.sephiroth.android.library.uigestures.UILongPressGestureRecognizer
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIGestureRecognizerDelegate
import app.blockmenu.BlockMenuItem
import app.support.resolveDrawableAttr
import app.support.setStartIcon
import app.tutorial.TutorialRecognizerListener

class InstructionView(context: Context?) : AppCompatTextView(context!!) {

    /**
     * Reading this before bind throws UninitializedPropertyAccessException.
     */
    lateinit var generateNode: () -> TreeNode

    /**
     * The delegate is built on first use and kept for the view's lifetime, so later binds reuse
     * it.
     */
    private val gestureDelegateLazy = lazy { UIGestureRecognizerDelegate(null) }
    private val gestureDelegate by gestureDelegateLazy

    /**
     * The listener wraps this view and receives the double-tap recognizer's actions.
     */
    private val infoDispatcherLazy = lazy { TutorialRecognizerListener(this) }
    private val infoDispatcher by infoDispatcherLazy

    init {
        gravity = Gravity.CENTER
        // The width wraps the text but is held to the minimum below, and the height is fixed by a
        // dimension resource.
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelSize(R.dimen.bottom_menu_item_height)
        )
        minWidth = resources.getDimensionPixelSize(R.dimen.block_shelf_item_min_width)

        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Body1)
        setTextColor(ContextCompat.getColor(this.context, R.color.textColorPrimaryInverse))

        setPadding(getDimenOffset(R.dimen.medium_margin), 0, getDimenOffset(R.dimen.medium_margin), 0)

        background = this.context.resolveDrawableAttr(R.attr.selectableItemBackground)
        isHapticFeedbackEnabled = true
    }

    private fun getDimenOffset(@DimenRes res: Int) = resources.getDimensionPixelOffset(res)

    private fun bindGestures(
            instructionItem: BlockMenuItem,
            onDragStarted: UIGestureRecognizer.OnActionListener
    ) {
        val dragGesture = createDragGesture(instructionItem, onDragStarted)
        val doubleTapGesture = createDoubleTapGesture()
        gestureDelegate.run {
            // Clearing first means a rebound view holds only the current item's two recognizers,
            // not ones added by earlier binds.
            clearGestures()
            addGestureRecognizer(dragGesture)
            addGestureRecognizer(doubleTapGesture)
        }
        // All touches go to the delegate, which feeds them to its recognizers.
        setOnTouchListener(gestureDelegate::onTouchEvent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching drops the recognizers along with the item and listener they reference.
        gestureDelegate.clearGestures()
    }

    fun bind(instructionItem: BlockMenuItem, dragGestureListener: UIGestureRecognizer.OnActionListener) {
        text = instructionItem.text.resolve(context)
        setStartIcon(this, instructionItem.icon.resolve(context))

        compoundDrawablePadding = getDimenOffset(R.dimen.small_margin)
        generateNode = instructionItem.generateNode

        bindGestures(instructionItem, dragGestureListener)
    }

    private fun createDoubleTapGesture(): UITapGestureRecognizer = UITapGestureRecognizer(context).apply {
        setNumberOfTapsRequired(2)
        // A plain string tag tells this recognizer apart from the drag recognizer, whose tag is
        // the menu item.
        setTag("two_taps")
        setActionListener(infoDispatcher)
    }

    private fun createDragGesture(
            instructionItem: BlockMenuItem,
            dragGestureListener: UIGestureRecognizer.OnActionListener
    ): UIGestureRecognizer = UILongPressGestureRecognizer(context).apply {
        setNumberOfTouchesRequired(1)
        // The item rides along as the tag, so a listener receiving this recognizer can tell which
        // entry was pressed.
        setTag(instructionItem)
        // The press must last 200 ms before the long press fires.
        setMinimumPressDuration(200L)
        setActionListener(dragGestureListener)
    }
}
