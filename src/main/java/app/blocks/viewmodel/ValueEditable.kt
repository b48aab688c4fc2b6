/*
 * Lists what an editable value offers an editor: the allowed value kinds, its style, its current
 * text and a way to replace it.
 */
package app.blocks.viewmodel

import app.blocks.Expression
import app.blocks.style.ChildStyle
import com.garvenia.robots.screens.value.ChangeValueActivity

interface ValueEditable {
    fun getValueOptions(): List<ChangeValueActivity.ViewType>
    fun getStyle(): ChildStyle
    fun getText(): String
    fun setValue(newValue: Expression)
}
