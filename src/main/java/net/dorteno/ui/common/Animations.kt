/*
 * Extension functions that fade a view out to GONE or in to VISIBLE over the platform's medium
 * animation time. Each returns early when the view already has the target visibility.
 */
package net.dorteno.ui.common

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

fun View.fadeOut() {
    if (visibility != View.VISIBLE) return
    val duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

    animate()
        .setDuration(duration)
        .alpha(0f)
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
                // Restores opacity after hiding, so the view is not left transparent when it is
                // later shown by setting visibility directly.
                alpha = 1f
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        .start()
}

fun View.fadeIn() {
    if (visibility == View.VISIBLE) return
    val duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

    // The view starts transparent but visible, so the fade to alpha 1 can be seen.
    alpha = 0f
    visibility = View.VISIBLE

    animate()
        .setDuration(duration)
        .alpha(1f)
        .setListener(null)
        .start()
}
