/*
 * Shows a modal's header as a vertical stack of a title, a second title and two subtitle lines,
 * inflated from a binding into this layout. At inflation the title comes from the view's styleable
 * attribute and is hidden when absent, and both subtitles start hidden. Later calls to the setters
 * fill in a line and make it visible, and the visibility setters can hide the title or the second
 * title again.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lanretix.android.lismobookstore.R
import app.binding.HalfModalTitleBinding

/**
 *  上部タイトルのコンポーネント
 */
class HalfModalTitleView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val binding: HalfModalTitleBinding

    init {
        orientation = VERTICAL
        binding = HalfModalTitleBinding.inflateInclude(LayoutInflater.from(context), this)

        // Index 0 of the styleable is read as the title. The try/finally returns the typed array
        // even if reading throws.
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.HalfModalTitleView, 0, 0
        )
        try {
            val title = a.getString(0)
            if (title != null) {
                binding.titleTextView.text = title
            } else {
                binding.titleTextView.visibility = GONE
            }

            // The subtitles stay hidden until setSubTitle or setSubTitleOther gives them text.
            binding.subtitleTextView.visibility = GONE
            binding.subtitleOthersTextView.visibility = GONE

        } finally {
            a.recycle()
        }
    }

    fun setSubTitle(id: Int) {
        setSubTitle(resources.getString(id))
    }

    fun setSubTitle(subTitle: String) {
        binding.subtitleTextView.visibility = VISIBLE
        binding.subtitleTextView.text = subTitle
    }

    fun setSubTitleOther(id: Int) {
        setSubTitleOther(resources.getString(id))
    }

    fun setSubTitleOther(subTitle: String) {
        binding.subtitleOthersTextView.visibility = VISIBLE
        binding.subtitleOthersTextView.text = subTitle
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and leaves the text as it is.
     */
    fun setTitleOtherVisibility(visibility: Int) {
        binding.titleOthersTextView.visibility = visibility
    }

    fun setTitle(id: Int) {
        setTitle(resources.getString(id))
    }

    fun setTitle(title: String) {
        binding.titleTextView.visibility = VISIBLE
        binding.titleTextView.text = title
    }

    fun setTitleOther(title: String) {
        binding.titleOthersTextView.visibility = VISIBLE
        binding.titleOthersTextView.text = title
    }

    fun setTitleVisibility(visibility: Int) {
        binding.titleTextView.visibility = visibility
    }
}
