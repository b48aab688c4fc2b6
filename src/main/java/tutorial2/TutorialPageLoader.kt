/*
 * Builds tutorial pages from a string array of descriptions and a typed array of images, matching
 * them by index, and caches the resulting list in this instance.
 */
package tutorial2

import android.content.Context

class TutorialPageLoader {
    private var pages: List<TutorialPage>? = null

    fun loadPages(
            context: Context?,
            tutorial_name_id: Int,
            description_table_id: Int,
            images_table_id: Int,
            next_button_text: Int
    ): List<TutorialPage> {
        // Once cached, the list is returned even if later calls pass different resource ids.
        this.pages?.let { return it }

        val pages = mutableListOf<TutorialPage>()
        // A null context leaves the list empty, and that empty list is cached too.
        context?.let {
            val descriptionArray = it.resources.getStringArray(description_table_id)
            val descriptionIdTypedArray = it.resources.obtainTypedArray(images_table_id)
            for (currentIndex in descriptionArray.indices) {
                // Three descriptions give a titled page at 0, a plain page at 1, and a plain page
                // with a button at 2.
                if (currentIndex == 0) {
                    pages.add(
                            TitledTutorialPage(
                                    it.getString(tutorial_name_id),
                                    descriptionArray[0],
                                    descriptionIdTypedArray.getResourceId(0, 0),
                                    next_button_text
                            )
                    )
                } else {
                    // Only the last index sets showButton, so the final page alone shows the
                    // finish button.
                    pages.add(
                            TutorialPage(
                                    false,
                                    descriptionArray[currentIndex],
                                    descriptionIdTypedArray.getResourceId(currentIndex, 0),
                                    currentIndex == descriptionArray.indices.last
                            )
                    )
                }
            }
            // The typed array must be recycled once every resource id has been read.
            descriptionIdTypedArray.recycle()
        }
        this.pages = pages

        return pages
    }
}
