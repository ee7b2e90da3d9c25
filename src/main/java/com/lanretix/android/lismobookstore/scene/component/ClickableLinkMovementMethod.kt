/*
 * Handles touches on a TextView's links. It maps the touch point to a text offset, highlights the
 * first ClickableSpan there on ACTION_DOWN and acts on it on ACTION_UP. A URLSpan's URL goes to
 * the OnLinkClickListener; any other span runs its own onClick. Touches off every span clear the
 * selection and, like all other actions, fall through to LinkMovementMethod.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * リンクのタップを検知し、URLSpan の場合はリスナーへ URL を通知する LinkMovementMethod
 */
class ClickableLinkMovementMethod : LinkMovementMethod() {
    /**
     * Holds at most one listener; while it is null, URLSpans fall back to their own onClick.
     */
    private var listener: OnLinkClickListener? = null

    fun setOnLinkClickListener(listener: OnLinkClickListener) {
        this.listener = listener
    }

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        if (widget == null || event == null) {
            return super.onTouchEvent(widget, buffer, event)
        }

        val action = event.action

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts view coordinates into layout coordinates: with 10px left padding and a 30px
            // horizontal scroll, a touch at x=50 lands at layout x=70.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout!!
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val links = buffer!!.getSpans(off, off, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    if (links[0] is URLSpan && listener != null) {
                        listener!!.onLinkClicked((links[0] as URLSpan).url)
                    } else {
                        links[0].onClick(widget)
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(
                        buffer, buffer.getSpanStart(
                            links[0]
                        ), buffer.getSpanEnd(links[0])
                    )
                }
                // Consuming the event keeps LinkMovementMethod from also handling a touch that hit
                // a link.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    interface OnLinkClickListener {
        fun onLinkClicked(link: String?)
    }

    companion object {
        /**
         * Each access builds a new object, so a listener set on one instance is not seen through
         * the next access.
         */
        val instance: ClickableLinkMovementMethod
            get() = ClickableLinkMovementMethod()
    }
}
