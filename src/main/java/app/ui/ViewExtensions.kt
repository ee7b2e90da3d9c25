/*
 * View helpers: a global layout callback that runs once, a click listener that ignores clicks
 * within a second of the last handled one, and the endless alpha pulse that loadImage uses while
 * loading.
 */
package app.ui

import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun View.setOnGlobalLayoutListener(listener: () -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            listener()

            // The listener removes itself after the first layout pass, so it never runs twice.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })

fun View.setOnSingleClickListener(listener: View.OnClickListener) {
    // Each call to this function gets its own clickedAt. Ignored clicks do not move it, so clicks
    // at 0, 600 and 1200 ms run the first and third.
    var clickedAt: Long = 0
    setOnClickListener { v ->
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - clickedAt < 1000L) {
            return@setOnClickListener
        }
        clickedAt = currentClickTime
        listener.onClick(this)
    }
}

fun View.setOnSingleClickAction(listener: (v: View) -> Unit) = setOnSingleClickListener { view -> listener(view) }

fun View.startBlinking() {
    // Alpha runs from 0.5 to 1.0 over 400 ms and back, repeating until clearAnimation is called.
    val anim = AlphaAnimation(0.5f, 1.0f)
    anim.duration = 400
    anim.repeatCount = Animation.INFINITE
    anim.repeatMode = Animation.REVERSE
    startAnimation(anim)
}
