package com.lanretix.android.lismobookstore.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.searchcriteria.view.SearchWordViewHolder
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.FilterSettingItemView
import com.lanretix.android.lismobookstore.scene.input.view.InputCategoryActivity
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.view.SavedSearchCriteriaListFragment
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterAdditionalFilterActivity
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterSelectPriceRangeActivity
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterUnlimitedActivity
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.server.BookstoreServer

/**
 * Store search: on the home tab the header's search box opens the search criteria input,
 * which shows the stand-in server's suggestions for the typed keyword; the keyword submitted
 * opens the result list with the store's matching series, which the sort order
 * reorders. An empty keyword opens nothing; a saved search
 * criterion is kept on the server and listed in the input, from where it opens its results again.
 * The filter drawer's price and unlimited screens narrow the results, down to the no-result row;
 * its category screen lists the categories that the start fetched from the server, the adult ones
 * left out under safe search, and a chosen category narrows the results to its series, as does a
 * saved criterion of a category alone. The result list's filter row reads each filter applied, and
 * the additional filters narrow to the completed series. A history word is deleted from its row, and
 * a saved criterion opened from the home's carousel is deleted in the saved list's edit mode. Rows
 * and check boxes the screens listen on are tapped by a touch on their labels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class StoreSearchJobTest : StoreScreens() {

    /**
     * The texts of the store's result rows, one view a row: a row whose change animation hasn't run
     * (frames follow the clock) keeps its old view beside the new one until it does.
     */
    private fun storeRows(result: SearchResultFragment): List<String> {
        val list = laidOut(result.requireView().findViewById<RecyclerView>(R.id.left_recycler_view))
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }.flatMap { texts(it.itemView) }
    }

    /** The home tab with the header's search box tapped: the criteria input is shown. */
    private fun openStoreSearch(): Pair<ShelfActivity, EditText> {
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        activity.showHomeMenu()
        idle()
        activity.findViewById<View>(R.id.search_text_view).performClick()
        idle()
        return activity to activity.findViewById(R.id.search_edit_text)
    }

    /** The filter row's setting button, then the drawer's row [title]: the filter screen it starts. */
    private fun <T : Activity> openFilter(activity: ShelfActivity, result: SearchResultFragment, title: Int, screen: Class<T>): Pair<Intent, ActivityController<T>> {
        laidOut(result.requireView().findViewById<RecyclerView>(R.id.left_recycler_view)).findViewById<View>(R.id.filter_setting_button_view).performClick()
        idle()
        views(activity.findViewById(R.id.filter_setting_view_group)).first { it is FilterSettingItemView && activity.getString(title) in texts(it) }.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(screen, started).setup()
    }

    /** The filter screen of the drawer's row [title] with [radio] chosen and confirmed. */
    private fun <T : Activity> choose(activity: ShelfActivity, result: SearchResultFragment, title: Int, screen: Class<T>, radio: Int) {
        val (started, controller) = openFilter(activity, result, title, screen)
        val filter = controller.get()
        filter.findViewById<View>(radio).performClick()
        filter.findViewById<View>(R.id.right_button).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        controller.pause().stop().destroy()
    }

    private fun submit(box: EditText, word: String) {
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test(timeout = 60000)
    fun keywordShowsSuggestionsThenTheMatchingSeriesInTheChosenOrder() {
        val (activity, box) = openStoreSearch()
        val input = activity.currentFragment as SearchCriteriaInputFragment

        box.setText("星の")
        waitUntil { texts(input.requireView()).contains("星の図書館") }
        assertTrue(texts(input.requireView()).toString(), texts(input.requireView()).contains("星の図書館"))

        submit(box, "花子")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { storeRows(result).contains("風の剣士") }
        fun titles() = storeRows(result).filter { it == "星の図書館" || it == "風の剣士" || it == "海辺の時計" }
        // 山田 花子 writes both series, the more popular first; the others don't match.
        assertEquals(listOf("風の剣士", "星の図書館"), titles())
        assertEquals("2 books", result.requireView().findViewById<TextView>(R.id.search_result_display_control_count).text.toString())

        // Newest first: 星の図書館 had a volume out yesterday.
        result.requireView().findViewById<View>(R.id.search_result_display_control_order).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitUntil { titles() == listOf("星の図書館", "風の剣士") }
        assertEquals(listOf("星の図書館", "風の剣士"), titles())
    }

    @Test(timeout = 60000)
    fun anEmptyKeywordOpensNothingAndTheInputListsTheLastSearch() {
        val (activity, box) = openStoreSearch()
        submit(box, "経営")
        assertTrue(activity.currentFragment is SearchResultFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val input = activity.currentFragment as SearchCriteriaInputFragment

        submit(box, "  ")
        assertTrue(activity.currentFragment === input)
        // With no keyword the list is the search history, which holds the word searched before.
        waitUntil { texts(input.requireView()).contains("経営") }
        assertTrue(texts(input.requireView()).toString(), texts(input.requireView()).contains("経営"))
    }

    @Test(timeout = 60000)
    fun aSearchTextAppliedToTheInputStandsInTheSearchBox() {
        val (activity, box) = openStoreSearch()
        (activity.currentFragment as SearchCriteriaInputFragment).applySearchText("剣士")
        assertEquals("剣士", box.text.toString())
    }

    /** With the server refusing the connection, the search's result list tells that it could not load. */
    @Test(timeout = 60000)
    fun aSearchTheServerCannotAnswerSaysSo() {
        val (activity, box) = openStoreSearch()
        // The app keeps the server's address, where nothing answers now.
        val uri = BookstoreServer.uri!!
        BookstoreServer.stop()
        System.setProperty(BookstoreServer.SERVER_URI_PROPERTY, uri)
        try {
            submit(box, "剣士")
            assertTrue(activity.currentFragment is SearchResultFragment)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        } finally {
            BookstoreServer.start()
        }
    }

    @Test(timeout = 60000)
    fun aSavedSearchCriterionIsKeptOnTheServerAndReopensItsResults() {
        signIn()
        val (activity, box) = openStoreSearch()
        submit(box, "剣士")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { storeRows(result).contains("風の剣士") }
        // The member's save button, shown under the results, holds its label: a touch on it saves.
        val save = SettingScreens.laidOut(result.requireView()).findViewById<View>(R.id.save_search_criteria)
        assertEquals(listOf("Save this search"), texts(save))
        assertTrue(AppFlow.touch(views(save).first { it is TextView }))
        val store = BookstoreServer.store
        fun saved() = synchronized(store) { store.member("reader").attributes["11"].orEmpty() }
        // The server decodes the URL-encoded form value once: it keeps the JSON.
        waitUntil { saved().contains("剣士") }
        assertTrue(saved(), saved().startsWith("{\"search_conditions\":[{\"query\":\"剣士\""))

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val input = activity.currentFragment as SearchCriteriaInputFragment
        // With the keyword emptied the input lists the saved criteria and the history.
        box.setText("")
        val list = input.binding!!.viewRecyclerSearchCriteriaInput
        // The saved criteria come first, under their title.
        fun savedRow() = (laidOut(list).findViewHolderForAdapterPosition(1) as? SearchWordViewHolder)?.itemView?.takeIf { texts(it).contains("剣士") }
        waitUntil { savedRow() != null }
        assertTrue(texts(laidOut(list)).toString(), savedRow() != null)
        savedRow()!!.performClick()
        idle()
        val reopened = activity.currentFragment as SearchResultFragment
        waitUntil { storeRows(reopened).contains("風の剣士") }
        assertTrue(storeRows(reopened).toString(), storeRows(reopened).contains("風の剣士"))
    }

    @Test(timeout = 60000)
    fun thePriceAndUnlimitedFiltersNarrowTheResultsDownToTheNoResultRow() {
        val (activity, box) = openStoreSearch()
        submit(box, "花子")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { storeRows(result).contains("星の図書館") }
        // ¥300 or less: 風の剣士 3巻 is on sale at ¥297, 星の図書館 costs ¥330 at the least.
        choose(activity, result, R.string.search_result_filter_setting_item_price_range, SearchFilterSelectPriceRangeActivity::class.java, R.id.radio_300_or_less)
        waitUntil { storeRows(result).contains("風の剣士") && !storeRows(result).contains("星の図書館") }
        assertTrue(storeRows(result).toString(), storeRows(result).contains("風の剣士") && !storeRows(result).contains("星の図書館"))
        // Unlimited only: 風の剣士 3巻 and 4巻 are not in the plan.
        choose(activity, result, R.string.search_result_filter_unlimited_header_title, SearchFilterUnlimitedActivity::class.java, R.id.radio_unlimited_only)
        waitUntil { storeRows(result).contains("No matching books.") }
        assertTrue(storeRows(result).toString(), storeRows(result).contains("No matching books.") && !storeRows(result).contains("風の剣士"))
    }

    /** The store's series among the result rows, in their order. */
    private fun seriesRows(result: SearchResultFragment): List<String> {
        val names = BookstoreServer.store.let { synchronized(it) { it.series.values.map { s -> s.name } } }
        return storeRows(result).filter { it in names }
    }

    @Test(timeout = 60000)
    fun theCategoryFilterListsTheSafeCategoriesAndNarrowsTheResultsToTheirSeries() {
        val (activity, box) = openStoreSearch()
        submit(box, "美咲")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { seriesRows(result).contains("風の剣士") }
        val (started, categories) = openFilter(activity, result, R.string.search_result_filter_setting_item_category, InputCategoryActivity::class.java)
        val list = categories.get().findViewById<RecyclerView>(R.id.recycler_view)
        // ライトノベル is the server's name; the app's built-in list says ラノベ.
        waitUntil { texts(laidOut(list)).contains("ライトノベル") }
        // Safe search is on: the adult categories are left out.
        assertTrue(texts(laidOut(list)).toString(), texts(list).contains("コミック") && texts(list).none { "成人" in it })
        views(list).first { it.parent is RecyclerView && texts(it).contains("コミック") }.findViewById<View>(R.id.check_box).performClick()
        categories.get().findViewById<View>(R.id.right_button).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(categories.get()).resultCode, shadowOf(categories.get()).resultIntent)
        categories.pause().stop().destroy()
        // 高橋 美咲 writes 風の剣士 (コミック), 月夜の約束 (女性コミック) and 夜の秘密 (adult).
        waitUntil { seriesRows(result) == listOf("風の剣士") }
        assertEquals(listOf("風の剣士"), seriesRows(result))
    }

    /**
     * The category screen of the drawer with the categories [names] touched (checked or unchecked) on
     * their names and confirmed.
     */
    private fun tapCategories(activity: ShelfActivity, result: SearchResultFragment, vararg names: String) {
        val (started, categories) = openFilter(activity, result, R.string.search_result_filter_setting_item_category, InputCategoryActivity::class.java)
        val list = categories.get().findViewById<RecyclerView>(R.id.recycler_view)
        fun name(name: String) = views(list).firstOrNull { it.id == R.id.category_name && (it as TextView).text == name }
        waitUntil { names.all { name(it)?.isShown == true } }
        AppFlow.picture(list, "store-search-categories")
        // The row's check box lies under its name: a touch on the name reaches it.
        names.forEach { name -> assertTrue(name, AppFlow.touch(name(name)!!)) }
        categories.get().findViewById<View>(R.id.right_button).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(categories.get()).resultCode, shadowOf(categories.get()).resultIntent)
        categories.pause().stop().destroy()
    }

    /** The result list's filter row: its label and the count on its setting button. */
    private fun filterRow(result: SearchResultFragment): Pair<String, String> {
        val row = laidOut(result.requireView().findViewById<RecyclerView>(R.id.left_recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView
        val count = row.findViewById<View>(R.id.filter_setting_button_view).findViewById<TextView>(R.id.filter_label_view)
        return row.findViewById<TextView>(R.id.label_view).text.toString() to count.text.toString()
    }

    /** The drawer's values of the price range and category rows, and its count of applied filters. */
    private fun drawer(activity: ShelfActivity): Pair<List<String>, String> {
        val rows = views(activity.findViewById(R.id.filter_setting_view_group)).filterIsInstance<FilterSettingItemView>()
        fun value(title: Int) = rows.first { activity.getString(title) in texts(it) }.findViewById<TextView>(R.id.setting_value_view).text.toString()
        val values = listOf(value(R.string.search_result_filter_setting_item_category), value(R.string.search_result_filter_setting_item_price_range))
        return values to activity.findViewById<TextView>(R.id.setting_count_view).text.toString()
    }

    @Test(timeout = 60000)
    fun theFilterRowReadsEachAppliedFilterAndItsCountAsTheDrawerDoes() {
        val (activity, box) = openStoreSearch()
        submit(box, "美咲")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { seriesRows(result).contains("風の剣士") }
        assertEquals("Filter", filterRow(result).second)

        tapCategories(activity, result, "コミック")
        waitUntil { filterRow(result) == ("Search: コミック" to "1") }
        assertEquals("Search: コミック" to "1", filterRow(result))
        assertEquals(listOf("コミック", activity.getString(R.string.search_result_filter_setting_item_no_value)) to "1", drawer(activity))

        // A range entered by hand: its fields come with their labels.
        val (started, prices) = openFilter(activity, result, R.string.search_result_filter_setting_item_price_range, SearchFilterSelectPriceRangeActivity::class.java)
        idle()
        val price = prices.get()
        assertTrue(AppFlow.touch(price.findViewById(R.id.radio_manual_limit)))
        price.findViewById<EditText>(R.id.edit_text_lower_value).setText("101")
        price.findViewById<EditText>(R.id.edit_text_upper_value).setText("300")
        idle()
        AppFlow.picture(price.findViewById(R.id.accordion_view), "store-search-price-range")
        assertEquals(listOf("From", "101", "yen", "To", "300", "yen"), texts(price.findViewById(R.id.accordion_view)))
        price.findViewById<View>(R.id.right_button).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(price).resultCode, shadowOf(price).resultIntent)
        prices.pause().stop().destroy()
        waitUntil { filterRow(result) == ("Search: コミック ¥101 to ¥300" to "2") }
        assertEquals("Search: コミック ¥101 to ¥300" to "2", filterRow(result))
        assertEquals(listOf("コミック", "¥101 to ¥300") to "2", drawer(activity))

        // Another category in place of コミック: the row drops the old one.
        tapCategories(activity, result, "コミック", "女性コミック")
        waitUntil { filterRow(result) == ("Search: 女性コミック ¥101 to ¥300" to "2") }
        assertEquals("Search: 女性コミック ¥101 to ¥300" to "2", filterRow(result))
        assertEquals(listOf("女性コミック", "¥101 to ¥300") to "2", drawer(activity))
    }

    @Test(timeout = 60000)
    fun theAdditionalFiltersAreCheckedByATouchOnTheirLabels() {
        val (activity, box) = openStoreSearch()
        submit(box, "美咲")
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { seriesRows(result).contains("風の剣士") }
        val (started, filters) = openFilter(activity, result, R.string.search_result_filter_setting_item_additional_filter, SearchFilterAdditionalFilterActivity::class.java)
        idle()
        val completed = filters.get().findViewById<CheckBox>(R.id.checkbox_complete)
        AppFlow.picture(completed, "store-search-additional-filters")
        assertEquals(listOf("Completed", "New arrivals", "On sale", "With sample"), texts(filters.get().findViewById(R.id.scroll_view)))
        assertTrue(AppFlow.touch(completed))
        assertTrue(completed.isChecked)
        // The header names the screen and its OK, which a touch reaches.
        val ok = filters.get().findViewById<TextView>(R.id.right_button)
        assertEquals(listOf("More filters", "OK"), listOf(filters.get().findViewById<TextView>(R.id.title_view).text.toString(), ok.text.toString()))
        assertTrue(AppFlow.touch(ok))
        shadowOf(activity).receiveResult(started, shadowOf(filters.get()).resultCode, shadowOf(filters.get()).resultIntent)
        filters.pause().stop().destroy()
        // Of 高橋 美咲's series only 月夜の約束 is completed (夜の秘密 is left out under safe search).
        waitUntil { seriesRows(result) == listOf("月夜の約束") }
        assertEquals(listOf("月夜の約束"), seriesRows(result))
        assertEquals("Search: Completed" to "1", filterRow(result))
    }

    /** The rows of the criteria input's list that show [word]. */
    private fun inputRows(input: SearchCriteriaInputFragment, word: String): List<View> {
        val list = input.binding!!.viewRecyclerSearchCriteriaInput
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { texts(it).contains(word) }
    }

    /** The dialog of the message data's [code] shown on the screen, its "Delete" pressed once the message data has labelled it. */
    private fun confirmDelete(activity: ShelfActivity, code: String) {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        fun delete() = all(activity.supportFragmentManager).filterIsInstance<DialogComponent>()
            .firstOrNull { it.arguments?.getString("arg_message_code") == code }?.dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.text.toString() == "Delete" }
        waitUntil { delete() != null }
        delete()!!.performClick()
        idle()
    }

    @Test(timeout = 60000)
    fun aTouchOnAHistoryRowsDeleteIconDeletesTheWord() {
        val (activity, box) = openStoreSearch()
        submit(box, "経営")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val input = activity.currentFragment as SearchCriteriaInputFragment
        box.setText("")
        waitUntil { inputRows(input, "経営").singleOrNull()?.isShown == true }
        val row = inputRows(input, "経営").single()
        AppFlow.picture(row, "store-search-history")
        // The delete icon lies in the container the row listens on for the delete.
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(row.findViewById(R.id.delete_button)))
        confirmDelete(activity, "N0082")
        waitUntil { inputRows(input, "経営").isEmpty() }
        assertEquals(emptyList<View>(), inputRows(input, "経営"))
    }

    @Test(timeout = 60000)
    fun theHomesSavedSearchOpensTheSavedListWhoseEditModeDeletesIt() {
        signIn()
        val store = BookstoreServer.store
        fun saved() = synchronized(store) { store.member("reader").attributes["11"].orEmpty() }
        synchronized(store) { store.member("reader").attributes["11"] = "{\"search_conditions\":[{\"query\":\"剣士\"}]}" }
        val (activity, recommend) = openHome()
        fun onHome() = views(recommend.requireView()).firstOrNull { it.id == R.id.recommend_search_text && (it as TextView).text == "剣士" }
        waitUntil { onHome()?.isShown == true }
        AppFlow.picture(onHome()!!, "home-saved-search")
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(onHome()!!))

        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        fun list() = all(activity.supportFragmentManager).filterIsInstance<SavedSearchCriteriaListFragment>().firstOrNull()?.view
        fun row() = list()?.let { views(it).firstOrNull { v -> v.id == R.id.criteria && (v as TextView).text == "剣士" } }
        waitUntil { row()?.isShown == true && list()!!.findViewById<RecyclerView>(R.id.view_recycler).itemAnimator?.isRunning == false }
        AppFlow.picture(row()!!, "saved-search-list")
        // In the edit mode a touch on the criterion's name checks it, and the bar's Delete deletes it.
        list()!!.findViewById<View>(R.id.right_button).performClick()
        idle()
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(row()!!))
        val count = list()!!.findViewById<TextView>(R.id.text_selected_count)
        waitUntil { count.text.toString() == "1 selected" }
        assertEquals("1 selected", count.text.toString())
        val delete = list()!!.findViewById<TextView>(R.id.text_selected_delete)
        AppFlow.picture(delete, "saved-search-edit")
        assertEquals("Delete", delete.text.toString())
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(delete))
        confirmDelete(activity, "N0013")
        waitUntil { !saved().contains("剣士") }
        assertFalse(saved(), saved().contains("剣士"))
    }

    @Test(timeout = 60000)
    fun aSavedCriterionOfACategoryAloneListsTheCategorysSeries() {
        signIn()
        val store = BookstoreServer.store
        synchronized(store) { store.member("reader").attributes["11"] = "{\"search_conditions\":[{\"cid\":\"5\"}]}" }
        val (activity, box) = openStoreSearch()
        box.setText("")
        val input = activity.currentFragment as SearchCriteriaInputFragment
        val list = input.binding!!.viewRecyclerSearchCriteriaInput
        // The saved criterion has no keyword: its row, under the saved criteria's title, is empty.
        fun savedRow() = laidOut(list).findViewHolderForAdapterPosition(1) as? SearchWordViewHolder
        waitUntil { savedRow() != null }
        savedRow()!!.itemView.performClick()
        idle()
        val result = activity.currentFragment as SearchResultFragment
        waitUntil { seriesRows(result).size == 2 }
        assertEquals(listOf("風の剣士", "星の図書館"), seriesRows(result))
    }
}
