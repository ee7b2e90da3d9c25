/*
 * A horizontal tab strip whose first two tabs hold a display-format button and a sort-order
 * button, followed by one tab per section item. Choices are passed to a SectionListener.
 * setSectionData rebuilds every tab and selects the first enabled item with this view's listener
 * detached. selectTabByText and setTabSelectedListener add a one-shot listener that takes the next
 * selection and then re-attaches this view, so that selection is not reported. setOnClickListener
 * must run before any tap or selection reaches the listener.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.binding.TabLayoutBinding
import sort.SortOrder
import app.ui.createTab
import app.ui.setOnSingleClickAction
import app.viewmodel.DisplayFormat
import app.viewmodel.SectionItemViewModel
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R

class SectionIndexView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr),
    TabLayout.OnTabSelectedListener {

    /**
     * Assigned once in init, yet every use goes through safe calls, so a null binding turns each
     * call into a no-op.
     */
    private var binding: TabLayoutBinding? = null
    /**
     * lateinit: any callback that reaches it before setOnClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: SectionListener
    /**
     * Created once and reused as the custom view of the first tab on every rebuild.
     */
    private val displayFormatButton: DisplayFormatButton
    private val orderButton: OrderButton
    /**
     * Kept so a selected tab's text can be mapped back to its item.
     */
    private var tabItems: List<SectionItemViewModel> = listOf()

    init {
        binding = TabLayoutBinding.bind(inflate(context, R.layout.view_title_list_section_index, this))
        orientation = VERTICAL

        binding?.tabLayout?.addOnTabSelectedListener(this)

        // The lambda reads listener when clicked, not at construction, so the listener may be set
        // later.
        displayFormatButton = DisplayFormatButton(context) {
            listener.onDisplayFormatSelected(it)
        }
        orderButton = OrderButton(context) {
            listener.onOrderSelected(it)
        }

        binding?.tabLayout?.setTabTextColors(ContextCompat.getColorStateList(context, R.color.section_view_text_color))
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The cast also succeeds on the order tab, because OrderButton is a TextView. The first
        // item with equal text wins, and null is passed on when none matches.
        val text = (tab?.customView as? TextView)?.text
        val item = tabItems.find {  it.text == text }
        listener.onSectionSelected(item)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Reselecting the current tab reports its item again, just as a fresh selection does.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        val text = (tab?.customView as? TextView)?.text
        val item = tabItems.find {  it.text == text }
        listener.onSectionSelected(item)
    }

    fun setSectionData(displayFormat: DisplayFormat, order: SortOrder, itemList: List<SectionItemViewModel>) {
        tabItems = itemList
        binding?.tabLayout?.removeAllTabs()

        binding?.tabLayout?.let {
            val tab = it.newTab()
            displayFormatButton.setDisplayFormat(displayFormat)
            tab.customView = displayFormatButton
            // With the tab view disabled, touching it does not select the tab, while the button
            // inside still takes its own clicks.
            tab.view.isEnabled = false
            val paddingMargin = resources.getDimensionPixelSize(R.dimen.title_list_order_button_margin)
            tab.view.setPadding(paddingMargin, 0, 0, 0)
            it.addTab(tab)
        }

        binding?.tabLayout?.let {
            val tab = it.newTab()
            orderButton.setText(order)
            tab.customView = orderButton
            tab.view.isEnabled = false
            val paddingMargin = resources.getDimensionPixelSize(R.dimen.title_list_order_button_margin)
            tab.view.setPadding(paddingMargin, 0, 0, 0)
            it.addTab(tab)
        }

        // Stays -1 until an enabled item is found. For items [disabled, enabled, enabled], i is 1,
        // so index becomes 3 once the two button tabs are counted.
        var index = -1
        itemList.forEachIndexed { i, item ->
            if (item.isEnable && index < 0) {
                index = i + 2 //Add formatButton and orderButton page
            }
            binding?.tabLayout?.let {
                val tab = it.createTab(item)
                it.addTab(tab)
            }
        }

        // Detached so that the select() calls below do not report a section to the listener. It is
        // re-attached at the end.
        binding?.tabLayout?.removeOnTabSelectedListener(this)
        // When no item is enabled, the indicator gets the hide colour and the format-button tab is
        // selected.
        if (itemList.none { it.isEnable } && index < 0) {
            binding?.tabLayout?.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.section_index_view_hide_tab_indicator))
            binding?.tabLayout?.getTabAt(0)?.select()
        } else {
            binding?.tabLayout?.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.section_index_view_tab_indicator))
            // Here index is at least 2, so it points at the first enabled item's tab.
            binding?.tabLayout?.getTabAt(index)?.select()
        }
        // Scrolls the strip back to its start after the rebuild.
        binding?.tabLayout?.scrollX = 0

        binding?.tabLayout?.addOnTabSelectedListener(this)
    }

    fun removeTabListener() {
        binding?.tabLayout?.removeOnTabSelectedListener(this)
    }

    fun selectTabByText(text: String) {
        binding?.tabLayout?.let {
            var tab: TabLayout.Tab? = null
            // Starts at 2 to skip the format and order tabs. The final pass gets no tab and so
            // never matches.
            for (i in 2..it.tabCount) {
                val t = it.getTabAt(i)
                val textView = t?.customView as? TextView
                val title = textView?.text
                if (title == text) {
                    tab = t
                    break
                }
            }

            // Acts only when a match exists and is not already selected, so no one-shot listener
            // is left waiting for a selection that never comes.
            if (tab != null && !tab.isSelected) {
                it.removeOnTabSelectedListener(this)
                // Stands in for this view during the programmatic select(). It removes itself on
                // the first selection and re-attaches this view, so the SectionListener hears
                // nothing about it.
                it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        it.removeOnTabSelectedListener(this)
                        it.addOnTabSelectedListener(this@SectionIndexView)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                })
                tab.select()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setFormatOrderEnable(isSortEnable: Boolean) {
        if (isSortEnable) {
            displayFormatButton.isClickable = true
            displayFormatButton.alpha = 1f
            orderButton.isEnabled = true
            orderButton.alpha = 1f
            binding?.tabLayout?.setOnTouchListener(null)
        } else {
            displayFormatButton.isClickable = false
            displayFormatButton.alpha = 0.5f
            orderButton.isEnabled = false
            orderButton.alpha = 0.5f
            // Returning true reports every touch on the strip as consumed, so its own onTouchEvent
            // is skipped for touches that reach it.
            binding?.tabLayout?.setOnTouchListener { _, _ ->
                return@setOnTouchListener true
            }
        }
    }

    /**
     * View.setOnScrollChangeListener exists only from API 23, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun setTabOnScrollChangeListener(onScrollChangeListener: OnScrollChangeListener?) {
        binding?.tabLayout?.setOnScrollChangeListener(onScrollChangeListener)
    }

    /**
     * Call this before a selection that should not be reported. That selection is swallowed, and
     * this view then listens again.
     */
    fun setTabSelectedListener() {
        binding?.tabLayout?.let {
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    it.removeOnTabSelectedListener(this)
                    it.addOnTabSelectedListener(this@SectionIndexView)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }
    }

    /**
     * Takes a SectionListener rather than a View.OnClickListener, so it adds a new overload
     * instead of replacing View's click handling.
     */
    fun setOnClickListener(listener: SectionListener) {
        this.listener = listener
    }

    /**
     * Icon button that reports the format stored by the latest setDisplayFormat. A click before
     * that call throws, because displayFormat is lateinit.
     */
    class DisplayFormatButton : AppCompatImageButton {
        
        private lateinit var displayFormat: DisplayFormat

        constructor(context: Context) : super(context)

        constructor(context: Context, onClick: (format: DisplayFormat) -> Unit) : this(context) {
            background = ContextCompat.getDrawable(context, R.drawable.view_section_index_button_background)
            layoutParams =
                LinearLayout.LayoutParams(
                    (resources.getDimensionPixelSize(R.dimen.title_list_display_format_width)),
                    (resources.getDimensionPixelSize(R.dimen.title_list_display_format_height))
                )
            setClickButtonListener(onClick)
        }

        private fun setClickButtonListener(click: (format: DisplayFormat) -> Unit) {
            // displayFormat is read at click time, so the value reported follows the last
            // setDisplayFormat call.
            setOnClickListener { click(displayFormat) }
        }

        fun setDisplayFormat(currentDisplayFormat: DisplayFormat) {
            displayFormat = currentDisplayFormat
            // List shows the list icon, and any other format shows the tile icon.
            val icon = if (displayFormat == DisplayFormat.List) R.drawable.format_list else R.drawable.format_tile_group_1385
            setImageDrawable(ContextCompat.getDrawable(context, icon))
        }
    }

    /**
     * A TextView subclass, so tab-selection lookups can read its label.
     */
    class OrderButton : AppCompatTextView {

        private lateinit var order: SortOrder

        constructor(context: Context) : super(context) {
            layoutParams =
                LinearLayout.LayoutParams(
                    (resources.getDimensionPixelSize(R.dimen.title_list_order_button_width)),
                    (resources.getDimensionPixelSize(R.dimen.title_list_order_button_height))
                )

            typeface = Typeface.DEFAULT_BOLD
            // Text size is 16dp on tablets and 13dp otherwise.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (resources.getBoolean(R.bool.is_tablet)) 16f else 13f)
            setTextColor(ContextCompat.getColorStateList(context, R.color.section_view_text_color))
            setBackgroundResource(R.drawable.view_section_index_button_background)
            gravity = Gravity.CENTER
        }

        constructor(context: Context, onClick: (sortOrder: SortOrder) -> Unit) : this(context) {
            setClickButtonListener(onClick)
        }

        private fun setClickButtonListener(click: (sortOrder: SortOrder) -> Unit) {
            // Reports the order stored by the latest setText call.
            setOnSingleClickAction { click(order) }
        }

        /**
         * Stores the order for the click callback before showing its label.
         */
        fun setText(order: SortOrder) {
            this.order = order
            setText(this.order.label)
        }
    }

    /**
     * onSectionSelected receives null when the selected tab's text matches no item.
     */
    interface SectionListener {
        fun onSectionSelected(item: SectionItemViewModel?)
        fun onOrderSelected(order: SortOrder)
        fun onDisplayFormatSelected(displayFormat: DisplayFormat)
    }
}
