/*
 * Fills a title-list description row according to its item type: each of the four description
 * types picks its own title and description strings, and any other type leaves the inflated text
 * as it is. The filter-settings button inside the row is always shown dimmed and disabled. For the
 * custom type, the start of the description text becomes a link that calls the listener, which is
 * the only place the listener is used.
 */
package app.titlelist.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.TitleListDescriptionBinding
import app.viewmodel.TitleListItemType
import com.lanretix.android.lismobookstore.R

class DescriptionViewHolder(binding: TitleListDescriptionBinding, viewType: TitleListItemType, private val listener: OnDescriptionClickListener)
    : RecyclerView.ViewHolder(binding.root) {

    interface OnDescriptionClickListener {
        fun onDescriptionClick()
    }

    init {
        // The button is looked up by id rather than through the binding; it stays visible but at
        // half opacity and ignores taps.
        val button = binding.root.findViewById<View>(R.id.filter_setting_button)
        button.alpha = 0.5f
        button.isEnabled = false

        // Types not listed here fall through to the empty branch and keep the layout's default
        // title.
        when (viewType) {
            TitleListItemType.AllDescription -> binding.title.setText(R.string.view_holder_description_title_all)
            TitleListItemType.StarDescription -> binding.title.setText(R.string.view_holder_description_title_star)
            TitleListItemType.AutoDescription -> binding.title.setText(R.string.view_holder_description_title_auto)
            TitleListItemType.CustomDescription -> binding.title.setText(R.string.view_holder_description_title_custom)
            else -> {}
        }
        when (viewType) {
            TitleListItemType.AllDescription -> binding.description.setText(R.string.view_holder_description_description_all)
            TitleListItemType.StarDescription -> binding.description.setText(R.string.view_holder_description_description_star)
            TitleListItemType.AutoDescription -> binding.description.setText(R.string.view_holder_description_description_auto)
            // Only this type gets a clickable span; the other descriptions are plain text.
            TitleListItemType.CustomDescription -> {
                val str = itemView.resources.getString(R.string.view_holder_description_description_custom)
                binding.description.apply {
                    // Without LinkMovementMethod the TextView would not forward taps to the
                    // ClickableSpan.
                    movementMethod = LinkMovementMethod.getInstance()
                    text = SpannableStringBuilder(str).apply {
                        // The span covers characters 0 to 5, so only the first five characters
                        // react and take the color; a string shorter than five characters would
                        // make setSpan throw.
                        setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                listener.onDescriptionClick()
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // Replaces the link color set by the default drawing with the
                                // app's description title color.
                                ds.color = ContextCompat.getColor(binding.root.context, R.color.description_title_text)
                            }
                        }, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            else -> {}
        }
    }
}
