/*
 * Drives a SearchResultDisplayControlView whose listener records every tab target and sort order
 * it reports. Each test first calls update with a ViewMode, a hit count, the current order, the
 * current target and a boolean. It then reads the labels and visibility of the tabs, count and
 * order button, and clicks them to see what reaches the listener. Clicks are checked only after
 * update, because update sets which tabs and which order the view shows.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.view

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanretix.android.lismobookstore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scene.search.model.SearchDisplayOrder
import scene.search.model.SearchDisplayTarget
import sort.ShelfSortOrder
import sort.StoreSortOrder

/**
 * The bottom bar of the search results: the store tab with the shelf tab (logged in) or the free
 * tab (logged out), the hit count and the order button, which hand the user's choice to the
 * results presenter.
 */
@RunWith(RobolectricTestRunner::class)
class SearchResultDisplayControlViewTest {

    /**
     * JUnit creates a new instance of this class for each test method, so the view and both
     * recording lists start empty in every test.
     */
    private val view = SearchResultDisplayControlView(ApplicationProvider.getApplicationContext())
    private val tabs = mutableListOf<SearchDisplayTarget>()
    private val orders = mutableListOf<SearchDisplayOrder>()

    /**
     * The listener is attached in init, so it is in place before any test calls update or clicks.
     */
    init {
        view.listener = object : SearchResultDisplayControlView.Listener {
            override fun onSortOrderChanged(sortOrder: SearchDisplayOrder) {
                orders += sortOrder
            }

            override fun onTabClicked(searchTarget: SearchDisplayTarget) {
                tabs += searchTarget
            }
        }
    }

    /**
     * Every id looked up through this helper is used for its text, visibility, selection or a
     * click.
     */
    private fun text(id: Int) = view.findViewById<TextView>(id)

    @Test
    fun loggedInStoreResultsOfferTheShelfAndTheStoreOrder() {
        // Logged-in store mode with 120 hits and the newest-first order: the count is shown as
        // "120 books", and the order button shows that order's label.
        view.update(
            SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_SHELF_TAB,
            120,
            SearchDisplayOrder.Store(StoreSortOrder.NEWLY_ARRIVED),
            SearchDisplayTarget.STORE,
            true
        )
        assertEquals("Shelf", text(R.id.search_result_display_control_right_tab).text.toString())
        assertEquals("120 books", text(R.id.search_result_display_control_count).text.toString())
        assertEquals("Newest", text(R.id.search_result_display_control_order).text.toString())

        // The tab is clicked before the order button, so each list gets exactly one entry.
        text(R.id.search_result_display_control_right_tab).performClick()
        text(R.id.search_result_display_control_order).performClick()
        assertEquals(listOf(SearchDisplayTarget.SHELF), tabs)
        // The order button reports the current order, NEWLY_ARRIVED, unchanged.
        assertEquals(listOf<SearchDisplayOrder>(SearchDisplayOrder.Store(StoreSortOrder.NEWLY_ARRIVED)), orders)
    }

    @Test
    fun loggedOutResultsOfferTheFreeTab() {
        // The current target is FREE, so the right tab reads "Free" and is marked selected.
        view.update(
            SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_FREE_TAB,
            0,
            SearchDisplayOrder.Store(StoreSortOrder.POPULARITY),
            SearchDisplayTarget.FREE,
            false
        )
        assertEquals("Free", text(R.id.search_result_display_control_right_tab).text.toString())
        assertTrue(text(R.id.search_result_display_control_right_tab).isSelected)
        // Clicking the tab that is already selected is still reported, so the expected list is
        // FREE and then STORE, in click order.
        text(R.id.search_result_display_control_right_tab).performClick()
        text(R.id.search_result_display_control_left_tab).performClick()
        assertEquals(listOf(SearchDisplayTarget.FREE, SearchDisplayTarget.STORE), tabs)
    }

    @Test
    fun offlineShelfOnlyShowsTheOrderButtonAndNoneShowsNothing() {
        // ORDER_BUTTON mode hides the left tab but keeps the order button, which takes its label
        // from the shelf order PURCHASE_DATE.
        view.update(
            SearchResultDisplayControlView.ViewMode.ORDER_BUTTON,
            3,
            SearchDisplayOrder.Shelf(ShelfSortOrder.PURCHASE_DATE),
            SearchDisplayTarget.SHELF,
            true
        )
        assertEquals(View.GONE, text(R.id.search_result_display_control_left_tab).visibility)
        assertEquals(View.VISIBLE, text(R.id.search_result_display_control_order).visibility)
        assertEquals("Purchase date", text(R.id.search_result_display_control_order).text.toString())

        // NONE mode with a null order hides both the order button and the count.
        view.update(SearchResultDisplayControlView.ViewMode.NONE, 0, null, SearchDisplayTarget.STORE, true)
        assertEquals(View.GONE, text(R.id.search_result_display_control_order).visibility)
        assertEquals(View.GONE, text(R.id.search_result_display_control_count).visibility)
    }
}
