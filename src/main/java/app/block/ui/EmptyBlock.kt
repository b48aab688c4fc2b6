/*
 * Bare block with the caller's id, the empty drawable, the primary color, an empty label string
 * and no icon.
 */
package app.block.ui

import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class EmptyBlock(id: UUID) : BlockBase(id, R.drawable.empty, R.color.colorPrimary, TextSource.string(R.string.empty), IconSource.empty()) {
}
