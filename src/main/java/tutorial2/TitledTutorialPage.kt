/*
 * A tutorial page with a title, a scaled image and no button.
 */
package tutorial2

class TitledTutorialPage(
        val title: String,
        desc: String,
        imageRes: Int,
        next_button_text: Int
) : TutorialPage(true, desc, imageRes, false, next_button_text)
