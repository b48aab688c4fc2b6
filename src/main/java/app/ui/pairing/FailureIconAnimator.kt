/*
 * Pops a view in from zero scale to full size with a bounce. It waits the platform's long
 * animation time, then runs for its medium animation time.
 */
package app.ui.pairing

import android.view.View
import android.view.animation.BounceInterpolator

object FailureIconAnimator {

    fun animateIn(view: View) {

        view.scaleX = 0F
        view.scaleY = 0F
        view.animate()
                .setDuration(view.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                .setStartDelay(view.resources.getInteger(android.R.integer.config_longAnimTime).toLong())
                .setInterpolator(BounceInterpolator())
                .scaleX(1F)
                .scaleY(1F)
    }
}
