/*
 * Serializable tutorial page data, so it can be put in fragment argument Bundles.
 */
package tutorial2

import java.io.Serializable

open class TutorialPage(
        val scaleImage: Boolean,
        val desc: String,
        val imageRes: Int,
        val showButton: Boolean,
        var next_button_text: Int = 0
) : Serializable
