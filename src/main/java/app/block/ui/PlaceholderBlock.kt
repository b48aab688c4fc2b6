/*
 * Block with the caller's id, drawn with the placeholder background and color, an empty label
 * string and no icon.
 */
package app.block.ui

import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class PlaceholderBlock(id: UUID) : BlockBase(id, R.drawable.blocks_background_placeholder, R.color.placeholderBackgroundColor, TextSource.string(R.string.empty), IconSource.empty()) {
}
