/*
 * Resets the horizontal offset of the assignToSales and assignToBranch views to zero when the
 * given animator ends. The start, repeat and cancel callbacks do nothing.
 */
package co.pritetix.redffinanciers.modules.landing.request

import android.animation.Animator
import android.animation.ObjectAnimator
import android.base.ui.widget.BaseTextView
import android.view.View

import co.pritetix.redffinanciers.R

class AssignButtonsAnimationListener(
    private val animator: ObjectAnimator,
    private val activity: RequestDetailActivity
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        (activity.findViewById<View>(R.id.assignToSales) as BaseTextView).translationX = 0f
        (activity.findViewById<View>(R.id.assignToBranch) as BaseTextView).translationX = 0f
        // Detaching here means a later run of the same animator leaves the views alone unless this
        // listener is added again.
        animator.removeListener(this)
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
