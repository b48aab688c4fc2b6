/*
 * Wraps one MelodyNode and forwards a chosen replacement to the parent. The companion list is
 * shared by every instance.
 */
package app.blocks.viewmodel

import app.blocks.MelodyNode

class MelodyViewModel(
    val melody: MelodyNode,
    private val parentViewModel: ParentViewModel
) {
    companion object {
        val melodies = ArrayList<MelodyNode>()
    }

    fun setMelody(newMelody: MelodyNode) {
        parentViewModel.replaceChild(melody, newMelody)
    }
}
