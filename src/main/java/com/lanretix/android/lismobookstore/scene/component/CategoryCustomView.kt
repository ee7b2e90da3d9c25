/*
 * Builds one tab of a horizontal category strip. It inflates a layout that holds a background
 * image and a label, styles the label once, and picks a left, center or right background, with
 * matching margin and padding, from the two position flags. Callers then fill the tab through
 * setText and setTag and switch its look with updateSelection. The padding dimensions are read in
 * property initializers, which run before the init block, so they are ready when the label is
 * first padded. lp must be assigned before initViews because applyEdgeStyle writes its margins
 * into it.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lanretix.android.lismobookstore.R

/**
 * The lint suppression is needed because there is no (Context, AttributeSet) constructor, so this
 * view can only be created from code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class CategoryCustomView(context: Context, private val isFirst: Boolean, private val isLast: Boolean) : FrameLayout(context) {

    private var tabView: View
    private var imageTabBg: CheckedImageView
    private var textTabText: AppCompatTextView
    /**
     * Created in init and handed to the tab area view by applyEdgeStyle as the same object, not a
     * copy.
     */
    var lp: LayoutParams

    private val paddingTwoChars = resources.getDimensionPixelSize(R.dimen.garrano_nextvolume_itemlist_category_tab_start_padding2)
    private val paddingThreeChars = resources.getDimensionPixelSize(R.dimen.garrano_nextvolume_itemlist_category_tab_start_padding3)
    private val paddingFourChars = resources.getDimensionPixelSize(R.dimen.garrano_nextvolume_itemlist_category_tab_start_padding4)
    private val paddingOtherChars = resources.getDimensionPixelSize(R.dimen.garrano_nextvolume_itemlist_category_tab_start_padding5)

    init {
        tabView = LayoutInflater.from(context).inflate(R.layout.tab_custom_view, this)
        imageTabBg = tabView.findViewById(R.id.image_tab_bg)
        textTabText = tabView.findViewById(R.id.text_tab_text)
        lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        initViews()
    }

    /**
     * Builds a middle tab: with both flags false, applyEdgeStyle takes the center branch.
     */
    constructor(context: Context) : this(context, false, false)

    // Horizontal text padding depends on the label length
    private fun getTextPadding(): Int {
        // Reads the current label length, so it must run after the text is set. A 3-character
        // label gets paddingThreeChars, while lengths 0, 1 or 5 and up all fall to
        // paddingOtherChars.
        val length = textTabText.text.length
        return when (length) {
            2 -> paddingTwoChars
            3 -> paddingThreeChars
            4 -> paddingFourChars
            else -> paddingOtherChars
        }
    }

    // Sets the selection state and updates the text color
    fun updateSelection(select: Boolean) {
        // The background image's selected state drives its selector drawable, and the label color
        // is chosen from that same flag right after, so both agree when this call returns.
        imageTabBg.isSelected = select
        if (imageTabBg.isSelected)
            textTabText.setTextColor(ContextCompat.getColorStateList(imageTabBg.context, R.color.garrano_nextvolume_itemlist_category_text_selected_color))
        else
            textTabText.setTextColor(ContextCompat.getColorStateList(imageTabBg.context, R.color.garrano_nextvolume_itemlist_category_text_select_color))
    }

    // Initialize the views
    private fun initViews() {
        // WRAP_CONTENT width lets the label size to its text plus the padding from setText, while
        // MATCH_PARENT height with CENTER gravity centers it vertically.
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        textTabText.gravity = Gravity.CENTER
        textTabText.isSelected = false
        // The size is given in dp, so it does not follow the user's font scale setting.
        textTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textTabText.setTextColor(ContextCompat.getColorStateList(textTabText.context, R.color.garrano_nextvolume_itemlist_category_text_select_color))
        textTabText.layoutParams = layoutParams
        clipToPadding = false
        applyEdgeStyle()
        imageTabBg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.selector_category_text_button))
    }

    private fun applyEdgeStyle() {
        // The same dimension serves as both the outer margin and the inner padding on the outer
        // edge of the first or last tab.
        val cornerRadius = resources.getDimensionPixelSize(R.dimen.garrano_nextvolume_itemlist_category_tab_start_margin)
        val tabAreaView = tabView.findViewById<View>(R.id.view_tab_area)

        // isFirst is checked first, so a tab marked both first and last gets only the left style.
        when {
            isFirst -> {
                tabAreaView.background = ContextCompat.getDrawable(context, R.drawable.garrano_nextvolume_left_tab_bg)
                // The left margin insets the first tab from the strip edge and the right padding
                // insets its content; the isLast branch mirrors both, and middle tabs reset them
                // to zero.
                lp.setMargins(cornerRadius, 0, 0, 0)
                tabAreaView.setPadding(0, 0, cornerRadius, 0)
                tabAreaView.layoutParams = lp
            }
            isLast -> {
                tabAreaView.background = ContextCompat.getDrawable(context, R.drawable.garrano_nextvolume_right_tab_bg)
                lp.setMargins(0, 0, cornerRadius, 0)
                tabAreaView.setPadding(cornerRadius, 0, 0, 0)
                tabAreaView.layoutParams = lp
            }
            else -> {
                tabAreaView.background = ContextCompat.getDrawable(context, R.drawable.garrano_nextvolume_center_tab_bg)
                lp.setMargins(0, 0, 0, 0)
                tabAreaView.setPadding(0, 0, 0, 0)
                tabAreaView.layoutParams = lp
            }
        }
    }

    fun getTagText(): String {
        // Reads the tag stored on the label, not on this FrameLayout; if setTag was never called,
        // Kotlin's toString on the null tag yields the text null.
        return textTabText.tag.toString()
    }

    fun getText(): String {
        return textTabText.text.toString()
    }

    /**
     * This String overload stores the value on the label child, so View.getTag on the tab itself
     * does not see it, while getTagText reads it back.
     */
    fun setTag(value: String) {
        textTabText.tag = value
    }

    fun setText(value: String) {
        // The text is set before the padding because getTextPadding measures the new label length.
        textTabText.text = value
        textTabText.setPadding(getTextPadding(), 0, getTextPadding(), 0)
    }
}
