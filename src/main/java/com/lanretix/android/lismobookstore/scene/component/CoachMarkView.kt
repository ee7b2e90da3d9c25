package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.binding.CoachMarkViewBinding

/**
 * コーチマーク(操作説明)。
 *
 * Laid over a screen: a dimmed layer with a highlighted area cut out, and a speech balloon with a
 * title, a message, a "do not show again" box and a close button. Closing tells the listener
 * whether the box was ticked and removes the view from its parent.
 */
class CoachMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Where the balloon's arrow points from. */
    enum class SpeechBalloonPosition { Left, Center }

    interface CoachMarkListener {
        fun onCoachMarkDismissed(isChecked: Boolean)

        /** Whether the screen has a coach mark up now; a screen that shows one says so. */
        fun hasCoachMark(): Boolean = false
    }

    private val binding = CoachMarkViewBinding.inflate(LayoutInflater.from(context), this)

    private var listener: CoachMarkListener? = null

    /** The views of the balloon, which move together. */
    private val balloonViews: List<View>
        get() = listOf(
            binding.coachMarkTitle,
            binding.coachMarkDescription,
            binding.coachMarkDetail,
            binding.coachMarkCheckText,
            binding.coachMarkCloseButton,
            binding.coachMarkSpeechBalloon,
            binding.coachMarkSpeechBalloonBottom,
            binding.coachMarkSpeechBalloonDummy,
        )

    init {
        // Takes every touch, so the screen under the coach mark gets none.
        isClickable = true
        binding.coachMarkCloseButton.setOnClickListener { dismiss() }
    }

    /** Fills the balloon. A null button text keeps the default "Close". */
    fun setUp(
        title: String,
        message: String,
        buttonText: String?,
        listener: CoachMarkListener?,
        position: SpeechBalloonPosition = SpeechBalloonPosition.Center,
    ) {
        binding.coachMarkTitle.text = title
        binding.coachMarkDescription.text = message
        if (!buttonText.isNullOrEmpty()) binding.coachMarkCloseButton.text = buttonText
        this.listener = listener
        setSpeechBalloonPosition(position, 0)
    }

    fun setup(
        title: String,
        message: String,
        buttonText: String?,
        listener: CoachMarkListener?,
        position: SpeechBalloonPosition = SpeechBalloonPosition.Center,
    ) = setUp(title, message, buttonText, listener, position)

    /**
     * Places the balloon's top this many pixels below the top of the view, with its arrow on that
     * top edge, pointing up at what lies above.
     */
    fun setCoachMarkPositionToTop(top: Float) {
        balloonViews.forEach { it.translationY = top }
        val arrow = binding.coachMarkSpeechBalloonBottom
        post { arrow.translationY = top + binding.coachMarkSpeechBalloon.top - arrow.top - arrow.height / 2f }
    }

    /** Places the balloon's bottom this many pixels above the bottom of the view. */
    fun setCoachMarkPositionToBottom(bottom: Float) {
        post {
            val balloonBottom = balloonViews.maxOf { it.bottom }
            balloonViews.forEach { it.translationY = height - bottom - balloonBottom }
        }
    }

    /**
     * Left puts the arrow offset pixels from the left edge; Center centres it. Both wait for the
     * layout, so the last call wins (setUp's Center gives way to a later Left).
     */
    fun setSpeechBalloonPosition(position: SpeechBalloonPosition, offset: Int) {
        val arrow = binding.coachMarkSpeechBalloonBottom
        when (position) {
            SpeechBalloonPosition.Left -> post { arrow.translationX = offset.toFloat() }
            SpeechBalloonPosition.Center -> post { arrow.translationX = (width - arrow.width) / 2f }
        }
    }

    fun setSpeechBalloonOffset(offset: Int) = setSpeechBalloonPosition(SpeechBalloonPosition.Left, offset)

    fun setArrowVisibility(visibility: Int) {
        binding.coachMarkSpeechBalloonBottom.visibility = visibility
    }

    /** The area cut out of the dimmed layer, with its corner radius. */
    fun setHighlightArea(rect: RectF, rectRadious: Float) {
        binding.clipView.setClipRect(rect, rectRadious)
    }

    /**
     * Tells the listener whether "do not show again" was ticked, then removes the coach mark if the
     * listener has not (the create screen's listener removes it from its parent itself).
     */
    fun dismiss() {
        listener?.onCoachMarkDismissed(binding.coachMarkCheckText.isChecked)
        (parent as? ViewGroup)?.removeView(this)
    }
}
