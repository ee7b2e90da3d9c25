package com.lanretix.android.lismobookstore.data.repositoryimplementation.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfFragment
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfListActivity
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.TitleListEditFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer

/**
 * The message data (assets/message) as a screen shows it: deleting a title from the app in the
 * edit mode of "All titles" asks first (N0060, with the number of titles), its Delete button
 * hides the title on the server, and the title list then reports it (N0063). Deleting a shelf in
 * the shelf list editor asks the same way.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmDialogJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun deleteATitleFromTheAppThroughItsConfirmDialog() {
        val activity = openSyncedShelf()
        val business = synchronized(BookstoreServer.store) {
            BookstoreServer.store.series.values.first { it.name == "はじめての経営" }.collectionId
        }
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { "はじめての経営" in it } }
        titleList.requireView().findViewById<View>(R.id.right_button).performClick()
        val edit = await("the edit mode") { find<TitleListEditFragment>(activity) }
        await("the titles to edit") { texts(list(edit, R.id.recycler_view)).takeIf { "はじめての経営" in it } }
        tap(list(edit, R.id.recycler_view), "はじめての経営")
        edit.requireView().findViewById<View>(R.id.view_select_other_option_delete).performClick()

        val confirm = await("the confirm dialog") { dialog { "Delete" in it } }
        assertEquals(
            listOf("Delete from app", "Delete 1 title(s) from the app?", "Cancel", "Delete"),
            listOf(R.id.dialog_text_title, R.id.dialog_text_message, R.id.dialog_text_negative, R.id.dialog_text_positive)
                .map { texts(confirm.findViewById(it)).single() }
        )
        tap(confirm, "Delete")

        await("the title hidden on the server") {
            synchronized(BookstoreServer.store) {
                val store = BookstoreServer.store
                store.books.values.filter { it.series.collectionId == business }.any { it.aid in store.member("reader").hidden }
            }.takeIf { it }
        }
        await("the report of the title list") { dialog { "1 title(s) were deleted from the app." in it } }
    }

    /**
     * Deleting a shelf in the shelf list editor asks under its own code: N0028 there is the
     * lock tutorial, whose answer (Lock) must not delete the shelf.
     */
    @Test(timeout = 180000)
    fun deleteAShelfThroughItsConfirmDialog() {
        openSyncedShelf()
        val editor = Robolectric.buildActivity(EditShelfListActivity::class.java).setup().get()
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        val row = await("the shelf rows") {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 20000)
            (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { "お気に入り" in texts(it) }
        }
        row.findViewById<View>(R.id.setting_button).performClick()
        val sheet = await("the shelf sheet") { (editor.supportFragmentManager.findFragmentByTag("tag_edit_shelf_sheet") as? EditShelfFragment)?.view }
        sheet.findViewById<View>(R.id.delete_shelf).performClick()

        val confirm = await("the confirm dialog") { dialog { "Delete the shelf お気に入り?" in it } }
        tap(confirm, "Delete")
        val dao = GarranoApplication.getDao()!!
        await("the shelf deleted") { onIo { dao.getShelfList().orEmpty().map { it.shelfName } }.takeIf { "お気に入り" !in it } }
    }

    /** The window of the message dialog showing now whose texts pass [test]. */
    private fun dialog(test: (List<String>) -> Boolean): View? = (org.robolectric.shadows.ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing }?.window?.decorView)?.takeIf { it.findViewById<View>(R.id.dialog_text_message) != null && test(texts(it)) }
}
