/*
 * Reuses CodeBlockView and overrides only applyBlockLayout, which points block_layout at the
 * shadow item layout.
 */
package app.editor.views

import android.content.Context
import com.daftmobile.Skribots.v2.R

class CodeBlockShadowView(context: Context) : CodeBlockView(context) {

  override fun applyBlockLayout() {
    block_layout = R.layout.code_block_shadow_item
  }
}
