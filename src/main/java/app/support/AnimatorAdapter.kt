/*
 * Implements every AnimatorListener callback as a no-op, so anonymous subclasses override only the
 * one callback they need.
 */
package app.support

import android.animation.Animator

internal open class AnimatorAdapter : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
