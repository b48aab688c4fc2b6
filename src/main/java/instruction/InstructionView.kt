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
import gestures.DoubleTapGesture
import gestures.DragGesture
import gestures.Gesture
import gestures.Gesture.DragGestureListener
import gestures.GestureDelegate
import menu.BlockMenuItem
import app.support.resolveDrawableAttr
import app.support.setStartIcon
import app.tutorial.TutorialRecognizerListener

/**
 * Throws at construction if context is null, despite the nullable parameter.
 */
class InstructionView(context: Context?) : AppCompatTextView(context!!) {

    /**
     * Set only by bind; reading it before bind throws.
     */
    lateinit var generateNode: () -> TreeNode

    private val gestureDelegateLazy = lazy { GestureDelegate(null) }
    private val gestureDelegate by gestureDelegateLazy

    /**
     * One listener instance is shared by every double-tap gesture created on rebinding.
     */
    private val infoDispatcherLazy = lazy { TutorialRecognizerListener(this) }
    private val infoDispatcher by infoDispatcherLazy

    init {
        gravity = Gravity.CENTER
        // Fixed height matching bottom menu items; width wraps the text.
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
            onDragStarted: DragGestureListener
    ) {
        val dragGesture = createDragGesture(instructionItem, onDragStarted)
        val doubleTapGesture = createDoubleTapGesture()
        // Clearing first stops a rebound view from stacking gestures of its previous item.
        gestureDelegate.run {
            clearGestures()
            addGesture(dragGesture)
            addGesture(doubleTapGesture)
        }
        setOnTouchListener(gestureDelegate::handleTouch)
    }

    /**
     * Gestures are dropped on detach, so a reattached view needs bind again to respond.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        gestureDelegate.clearGestures()
    }

    fun bind(instructionItem: BlockMenuItem, dragGestureListener: DragGestureListener) {
        // Text and icon are set before gestures, so the view shows the item even without touch
        // handling.
        text = instructionItem.text.resolve(context)
        setStartIcon(this, instructionItem.icon.resolve(context))

        compoundDrawablePadding = getDimenOffset(R.dimen.small_margin)
        generateNode = instructionItem.generateNode

        bindGestures(instructionItem, dragGestureListener)
    }

    private fun createDoubleTapGesture(): DoubleTapGesture = DoubleTapGesture(context).apply {
        numberOfTaps = 2
        tag = "two_taps"
        addListener(infoDispatcher)
    }

    private fun createDragGesture(
            instructionItem: BlockMenuItem,
            dragGestureListener: DragGestureListener
    ): Gesture = DragGesture(context).apply {
        // One-finger drag, recognised only after the delay; the dragged object is the menu item.
        numberOfTouchers = 1
        targetObject = instructionItem
        delay = 200L
        addListener(dragGestureListener)
    }
}
