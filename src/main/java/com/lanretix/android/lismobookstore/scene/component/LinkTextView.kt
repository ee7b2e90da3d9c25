/*
 * Makes one phrase inside the view's text clickable. The phrase is read from the view's styleable
 * attribute at inflation. setLinkText later marks the phrase's first occurrence with a click span
 * and an optional color span.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.R

class LinkTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var linkText: String? = null

    interface OnLinkClickListener {
        fun onLinkClick()
    }

    class LinkClickableSpan(private val listener: OnLinkClickListener) : ClickableSpan() {
        override fun onClick(view: View) {
            listener.onLinkClick()
        }
    }

    /**
     * Must run after the text is set. For "Read the terms here" with phrase "terms", startIndex is
     * 9 and both spans cover 9 to 14. It does nothing when no phrase was given or the phrase is
     * not found. colorId goes straight to ForegroundColorSpan, which takes a color value.
     */
    fun setLinkText(listener: OnLinkClickListener, colorId: Int? = null) {
        if (linkText != null) {
            val sb = SpannableStringBuilder(text)
            val charSequence: CharSequence = text
            val startIndex = charSequence.indexOf(linkText!!)
            if (startIndex != -1) {
                sb.setSpan(LinkClickableSpan(listener), startIndex, startIndex + linkText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                colorId?.let {
                    sb.setSpan(ForegroundColorSpan(it), startIndex, startIndex + linkText!!.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }

                this.text = sb
                // Without this movement method the click span would not receive taps.
                this.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    init {
        if (attrs != null) {
            // A transparent highlight keeps a pressed link from showing a background.
            highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.LinkTextView, 0, 0)
            try {
                linkText = a.getString(0)
            } finally {
                a.recycle()
            }
        }
    }
}
