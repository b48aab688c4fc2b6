/*
 * Stores the owner in the view's tag under ViewTags.OWNER. Passing null clears the stored owner.
 */
package ui.view

import android.view.View

fun View.setOwner(owner: ViewTreeOwner?) {
    setTag(ViewTags.OWNER, owner)
}
