/*
 * Tab strip whose first tab is a disabled count label and whose remaining tabs map one-to-one to
 * section items. updateItems rebuilds every tab, then selects the first enabled item, or the count
 * tab when none is enabled. The view detaches itself as tab listener around programmatic
 * selections so that only user selections reach OnItemClickListener. A one-shot listener
 * re-attaches it after the next selection. Tab positions are the item index plus one because of
 * the count tab.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import app.ui.createTab
import app.viewmodel.SectionItemViewModel

class SectionIndexEditView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attr, defStyleAttr), TabLayout.OnTabSelectedListener {
    interface OnItemClickListener {
        fun onItemClick(item: SectionItemViewModel?)
    }
    /**
     * Must be set through setOnClickListener before any tab is selected; otherwise the lateinit
     * access throws.
     */
    private lateinit var listener: OnItemClickListener
    private var items: List<SectionItemViewModel> = emptyList()
    /**
     * One instance is reused as the custom view of tab 0 on every rebuild and count update.
     */
    private val countTextView = SelectedBookCountTextView(context)

    init {
        // add listener
        addOnTabSelectedListener(this)
        setTabTextColors(ContextCompat.getColorStateList(context, R.color.section_view_text_color))
    }

    fun updateItems(
        countText: String,
        itemList: List<SectionItemViewModel>
    ) {
        this.items = itemList

        // Stays -1 unless some item is enabled, and becomes the tab position of the first enabled
        // item.
        var selectFlag: Int = -1

        // clear view
        removeAllTabs()

        newTab().let {
            countTextView.setCountText(countText)
            it.setCustomView(countTextView)
            it.view.isEnabled = false
            // Resolves to 17 px on the left, 0 on top, 15 px on the right and 0 on the bottom.
            it.view.setPadding(48 - 31, 0, 45 - 30, 0)
            addTab(it)
        }

        itemList.forEachIndexed { index, item ->

            if (item.isEnable && selectFlag < 0) {
                // Offset by one for the count tab. With items [disabled, enabled, enabled],
                // selectFlag becomes 2, which is the tab for item index 1.
                selectFlag = index + 1
            }
            addTab(createTab(item))
        }

        // Detached so that the select() calls below do not report a click to the listener.
        removeOnTabSelectedListener(this)

        // With no enabled item, the indicator takes the hide color and the count tab is selected
        // instead of a section.
        if(itemList.none { it.isEnable } && selectFlag < 0){
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.section_index_view_hide_tab_indicator))
            getTabAt(0)?.select()
            setScrollX(0)
            addOnTabSelectedListener(this)
            return
        }
        setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.section_index_view_tab_indicator))

        getTabAt(selectFlag)?.select()
        setScrollX(0)
        addOnTabSelectedListener(this)
    }

    fun updateCountText(countText: String) {
        val tab: TabLayout.Tab? = getTabAt(0)
        if (tab != null) {
            countTextView.setCountText(countText)
            tab.setCustomView(countTextView)
        }
    }

    fun unregisterTabListener() {
        removeOnTabSelectedListener(this)
    }

    fun selectTabByText(text: String) {
        // Scans positions 1 through tabCount, so the count tab at 0 is never matched; position
        // tabCount yields a null tab, which cannot match.
        val tab = (1..tabCount).map { getTabAt(it) }.find {
            val view = it?.customView
            view is TextView && view.text == text
        }
        if (tab != null && !tab.isSelected) {
            removeOnTabSelectedListener(this)
            // This one-shot listener absorbs the selection made by tab.select() and then restores
            // this view as listener, so the programmatic selection is not reported.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(p0: TabLayout.Tab?) {
                    removeOnTabSelectedListener(this)
                    addOnTabSelectedListener(this@SectionIndexEditView)
                }
                override fun onTabUnselected(p0: TabLayout.Tab?) {}
                override fun onTabReselected(p0: TabLayout.Tab?) {}
            })
            tab.select()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val text = ((tab?.customView as? TextView)?.text)
        // Matches by text, so the first item with equal text wins; null is passed when no item's
        // text matches.
        listener.onItemClick(items.firstOrNull { it.text == text })
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    /**
     * Reselecting the current tab notifies the listener just as a new selection does.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        val text = ((tab?.customView as? TextView)?.text)
        listener.onItemClick(items.firstOrNull { it.text == text })
    }

    /**
     * Pairs with unregisterTabListener: the next selection is swallowed, and only selections after
     * it reach onTabSelected.
     */
    fun setTabSelectedListener() {

        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                removeOnTabSelectedListener(this)
                addOnTabSelectedListener(this@SectionIndexEditView)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    fun setOnClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class SelectedBookCountTextView(
        context: Context
    ) : AppCompatTextView(context) {

        init {

            resources.run {
                layoutParams = FrameLayout.LayoutParams(
                    getDimensionPixelSize(R.dimen.selected_book_count_width),
                    getDimensionPixelSize(R.dimen.selected_book_count_height)
                )

                typeface = Typeface.DEFAULT_BOLD
                setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (getBoolean(R.bool.is_tablet)) 16f else 13f
                )
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.title_list_edit_header_click_count_text_color
                    )
                )
                setBackgroundColor(Color.TRANSPARENT)
                gravity = Gravity.CENTER
            }
        }

        fun setCountText(countText: String) {

            // Inserts countText into the format string resource.
            text = String.format(
                resources.getString(R.string.title_list_edit_selected_book_count_text_format),
                countText
            )
        }
    }
}
