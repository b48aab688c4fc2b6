package app.editor.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.block.ui.BlockBase
import app.info.ListItem
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.program.codeblocks.view.ArgumentsView
import tutorial.InfoDialog
import ui.instruction.InstructionItemStyler

/**
 * One action block of the program list: its background, icon, label and parameter slots.
 */
open class CodeBlockView(context: Context) : FrameLayout(context) {

    protected var block_layout: Int = R.layout.code_block_item

    private var item: BlockBase? = null

    init {
        applyBlockLayout()
        LayoutInflater.from(context).inflate(block_layout, this, true)
    }

    /**
     * Chooses the layout inflated into this view.
     */
    open fun applyBlockLayout() {
        block_layout = R.layout.code_block_item
    }

    /**
     * onStateChange runs after a slot of the block took a dropped value.
     */
    fun bind(item: BlockBase, onStateChange: () -> Unit) {
        this.item = item
        InstructionItemStyler.applyBackground(getChildAt(0), item)
        InstructionItemStyler.bindText(findViewById<TextView>(R.id.block_label), item)
        findViewById<ImageView>(R.id.block_icon).setImageDrawable(item.iconFactory.resolve(context))
        findViewById<ArgumentsView>(R.id.block_arguments).bind(item, onStateChange)
    }

    /**
     * Shows the block's info.
     */
    fun onDoubleTap() {
        (item as? ListItem)?.let { InfoDialog(context, it.getInfo()).show() }
    }
}
