/*
 * Builds a filter panel in a Robolectric context with two conditions and checks its rows, subtitle
 * and count. A recording listener turns each callback into a string, so one final assertion checks
 * which callbacks arrived and in what order.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.lanretix.android.lismobookstore.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The filter panel of a shelf's title list: it lists the conditions, and a tap on a
 * condition, on "clear" or on "apply" reaches the title list's listener.
 */
@RunWith(RobolectricTestRunner::class)
class FilterSettingViewTest {

    /**
     * The listener appends to this list in call order. The last assertion compares the whole list,
     * so an extra, missing or reordered callback fails the test.
     */
    private val events = mutableListOf<String>()
    private val listener = object : FilterSettingView.InputListener {
        override fun onFilterSettingItemClick(titleResId: Int) {
            events += "item $titleResId"
        }

        override fun onFilterClearClick() {
            events += "clear"
        }

        override fun onFilterApplyClick() {
            events += "apply"
        }
    }

    @Test
    fun conditionsAreListedAndTapsReachTheListener() {
        // The application context is wrapped in the app theme, so the panel is inflated under
        // AppTheme and not under the bare application context.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val view = FilterSettingView(context)
        view.setup(
            FilterSettingView.TitleType.TITLE_FILTER,
            FilterSettingView.LaunchPattern.FILTER,
            isStarShelf = false,
            shelfName = "Comics",
            itemCount = 2,
            filterSettingItemList = listOf(
                FilterSettingView.FilterItem(R.string.title_filter_setting_item_include_keyword, FilterSettingItemView.ValueType.VALUE_CIRCLE, "2"),
                FilterSettingView.FilterItem(R.string.title_filter_setting_item_category, FilterSettingItemView.ValueType.NO_VALUE, "Any"),
            ),
            inputListener = listener,
        )

        val rows = view.findViewById<LinearLayout>(R.id.filter_setting_view_group)
        assertEquals(2, rows.childCount)
        assertEquals("Comics", view.findViewById<TextView>(R.id.sub_title_view).text.toString())
        assertEquals("2", view.findViewById<TextView>(R.id.setting_count_view).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.setting_count_view).visibility)

        // Child 1 is the second row, which setup was given as the category item. Its tap should
        // therefore report R.string.title_filter_setting_item_category, followed by "clear" and
        // then "apply" in the order of these clicks.
        rows.getChildAt(1).performClick()
        view.findViewById<View>(R.id.clear_button).performClick()
        view.findViewById<View>(R.id.filter_setting_button).performClick()

        assertEquals(listOf("item ${R.string.title_filter_setting_item_category}", "clear", "apply"), events)
    }
}
