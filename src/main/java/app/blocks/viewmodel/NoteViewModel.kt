/*
 * Wraps one NoteNode for a view and holds the fixed table of selectable notes. A note's translated
 * name is looked up by its position in that table, and choosing a note hands it to the parent,
 * which swaps it into the tree.
 */
package app.blocks.viewmodel

import app.blocks.NoteNode
import app.support.TextSource
import com.daftmobile.Skribots.v2.R

class NoteViewModel(
    val note: NoteNode,
    private val parentViewModel: ParentViewModel
) {
    companion object {
        /**
         * The first eight entries are the natural notes, numbered 1, 3, 5, 6, 8, 10, 12 and 13,
         * with the light colour first. Two of them are named c and differ only by number. The last
         * five fill the gaps 2, 4, 7, 9 and 11, with the colours swapped. Array order, not the
         * number, is the index into R.array.translated_note_names, so reordering entries changes
         * which name each note shows.
         */
        val notes: Array<NoteNode> = arrayOf(
            NoteNode(
                1,
                "c",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                3,
                "d",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                5,
                "e",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                6,
                "f",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                8,
                "g",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                10,
                "a",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                12,
                "h",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                13,
                "c",
                R.color.note_color_light,
                R.color.note_color_dark
            ),
            NoteNode(
                2,
                "cis",
                R.color.note_color_dark,
                R.color.note_color_light
            ),
            NoteNode(
                4,
                "dis",
                R.color.note_color_dark,
                R.color.note_color_light
            ),
            NoteNode(
                7,
                "fis",
                R.color.note_color_dark,
                R.color.note_color_light
            ),
            NoteNode(
                9,
                "gis",
                R.color.note_color_dark,
                R.color.note_color_light
            ),
            NoteNode(
                11,
                "ais",
                R.color.note_color_dark,
                R.color.note_color_light
            )
        )

        /**
         * Returns the translated name at the note's position in the table. For example, the entry
         * numbered 2 ("cis") sits at index 8, so it gets item 8 of the name array. A note not
         * found in the table falls back to R.string.empty. indexOf compares with equals, so
         * whether a match is found depends on NoteNode equality.
         */
        fun getNoteName(id: NoteNode): TextSource {
            val i = notes.indexOf(id)
            return if (i != -1) {
                TextSource.fromArrayItem(R.array.translated_note_names, i)
            } else {
                TextSource.fromStringRes(R.string.empty)
            }
        }
    }

    fun setNote(newNote: NoteNode) {
        parentViewModel.replaceChild(note, newNote)
    }
}
