package com.lanretix.android.lismobookstore.fragment

import android.app.Activity
import android.app.Application
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView
import app.usecase.DownloadItemStatus
import android.widget.ProgressBar
import android.view.ViewGroup
import android.content.Intent
import android.graphics.Rect
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.model.DownloadItem
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import com.lanretix.android.lismobookstore.service.DownloadService
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Optional
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import shelf.list.ShelfScreens.touch
import standin.server.BookstoreServer

/**
 * 作品詳細とダウンロード: "Download all" on the detail of a bought series puts its volume in
 * the download list and starts the download service. The DRM stand-in authorizes no device, so the
 * service ends without keeping anything as downloaded. The status DownloadService broadcasts reaches the
 * detail (through ShelfActivity's ListReloadBroadcastReceiver), whose volume shows the progress.
 */
@RunWith(RobolectricTestRunner::class)
class TitleDetailDownloadJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun downloadAllFromTheTitleDetailIsRefusedOnAnUnauthorizedDevice() {
        val (activity, detail) = openSyncedShelfDetail()

        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val aid = "BOOK0000020000000001"
        touchInView(detail.requireView().findViewById(R.id.download_all))
        val start = await("the download service") {
            generateSequence { app.nextStartedService }.firstOrNull { it.component?.className == DownloadService::class.java.name }
        }
        assertEquals(DownloadItem.DownloadState.WAIT, onIo { DownloadUseCase.getDownloadState(AId(aid)).blockingGet() })

        Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
        await("the download to end", 60) { DownloadService.isRunning().takeIf { !it } }
        assertTrue(onIo { GarranoApplication.getDao()!!.getItem(aid)!! }.filePath.isNullOrEmpty())
        // The user is told why (Ee102: the device was refused) and the entry leaves the queue as failed.
        await("the refusal") { find<DialogComponent>(activity as FragmentActivity)?.arguments?.getString("arg_message_code")?.takeIf { it == "Ee102" } }
        assertEquals(listOf(DownloadStatus.ERROR.value), onIo { GarranoApplication.getDao()!!.getDownloadListByFileId(aid).blockingGet() }.map { it.dlStatus })
    }

    /** A cancel that reaches the service when no download runs (the entry was left downloading) ends it and its notification. */
    @Test(timeout = 180000)
    fun aCancelWithNoDownloadRunningStopsTheService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(DownloadService::class.java, DownloadService.createCancelIntent(app, 1)).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(DownloadService.isRunning())
    }

    @Test(timeout = 180000)
    fun downloadingStatusShowsItsProgressOnTheVolume() {
        val (activity, detail) = openSyncedShelfDetail()

        // As DownloadService.sendStatus sends it.
        activity.sendBroadcast(Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD").apply {
            setPackage(activity.packageName)
            putExtra("KEY_DL_ITEM_STATUS", DownloadItemStatus.DOWNLOADING.value)
            putExtra("KEY_PROGRESS_RATE", 40)
            putExtra("KEY_AID", "BOOK0000020000000001")
        })
        val shown = AppFlow.waitUntil(10) {
            bars(list(detail, R.id.item_recycler_view)).any { bar ->
                bar.visibility == View.VISIBLE && bars(bar).filterIsInstance<ProgressBar>().any { it.progress == 40 }
            }
        }
        assertTrue("the volume shows 40% downloaded", shown)
    }

    /**
     * The detail of a bought volume on the device (a tap on it in the title detail) offers Read and no
     * purchase nor second download; its delete sheet offers what a bought volume offers; "delete
     * download" deletes its file, and the detail offers its download again instead of Read.
     */
    @Test(timeout = 180000)
    fun aBoughtVolumeDeletesItsDownloadFromItsDetail() {
        val (activity, detail) = openSyncedShelfDetail()
        val host = activity as FragmentActivity
        val dao = GarranoApplication.getDao()!!
        val file = openBoughtVolumeOnTheDevice(host, detail)
        val item = find<ItemDetailFragment>(host)!!.requireView()
        assertEquals(View.GONE, item.findViewById<View>(R.id.want_parent_linear).visibility)
        assertEquals(View.GONE, item.findViewById<View>(R.id.download).visibility)
        touchInView(item.findViewById(R.id.delete))
        val sheet = await("the delete sheet") { find<ItemDeleteHalfModalFragment>(host)?.view }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.app_delete_layout).visibility)
        // Opened from All titles, no shelf of one's own: no "remove from this shelf" (showFooterView shows it).
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.shelf_delete_layout).visibility)
        // The volume's name first, then the rows in the order the code means them, Cancel last, each as wide as the sheet.
        val rows = listOf(R.id.title_view, R.id.download_delete, R.id.app_delete_layout, R.id.cancel).map { sheet.findViewById<View>(it) }
        await("the sheet laid out") { rows.last().takeIf { it.isLaidOut } }
        AppFlow.picture(sheet, "item-delete-sheet")
        assertEquals(rows, rows.sortedBy { it.top })
        assertEquals(rows.map { sheet.width }, rows.map { it.width })
        touch(sheet, "Delete download")
        tap(await("the confirmation") {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.lastOrNull { "Delete the downloaded data of this book?" in texts(it) }
        }, "Delete")
        await("the file deleted") { (!file.exists() && onIo { dao.getItem("BOOK0000020000000001")!! }.filePath.isNullOrEmpty()).takeIf { it } }
        await("the download offered") {
            find<ItemDetailFragment>(host)?.view?.takeIf { it.findViewById<View>(R.id.download)?.visibility == View.VISIBLE }
        }
        assertEquals(View.GONE, find<ItemDetailFragment>(host)!!.requireView().findViewById<View>(R.id.read).visibility)
    }

    /**
     * "Delete from the app" in the delete sheet of a bought volume's detail hides it in the app and on
     * the server (its title with it, the series' only bought volume), and the detail closes; the title's
     * detail, now empty, closes with it, back on the shelf's title list.
     */
    @Test(timeout = 180000)
    fun deleteFromTheAppHidesTheTitleAndLeavesTheDetail() {
        val (activity, detail) = openSyncedShelfDetail()
        val host = activity as FragmentActivity
        val dao = GarranoApplication.getDao()!!
        val aid = "BOOK0000020000000001"
        val file = openBoughtVolumeOnTheDevice(host, detail)
        touchInView(find<ItemDetailFragment>(host)!!.requireView().findViewById(R.id.delete_text))
        touch(await("the delete sheet") { find<ItemDeleteHalfModalFragment>(host)?.view }, "Delete from the app")
        tap(await("the confirmation") {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.lastOrNull { "Delete 1 title(s) from the app?" in texts(it) }
        }, "Delete")
        val store = BookstoreServer.store
        await("hidden on the server") { synchronized(store) { aid in store.member("reader").hidden }.takeIf { it } }
        await("the detail left") { (find<ItemDetailFragment>(host) == null && find<ItemDeleteHalfModalFragment>(host) == null).takeIf { it } }
        await("the title's detail closed") { (find<TitleDetailFragment>(host) == null && find<TitleDetailHalfFragment>(host) == null).takeIf { it } }
        // Back on the shelf's title list, which no longer lists the title.
        await("the title gone from the shelf") {
            find<TitleListFragment>(host)?.let { texts(list(it, R.id.recycler_view)) }?.takeIf { "海辺の時計" !in it && "星の図書館" in it }
        }
        assertFalse(file.exists())
        assertNull(onIo { Optional.ofNullable(dao.getItem(aid)) }.orElse(null))
    }

    /**
     * 読む on the detail of a bought volume on the device, whose file was deleted since, opens the
     * reader, which tells that the book was not found and closes.
     */
    @Test(timeout = 180000)
    fun readOnABoughtVolumesDetailWhoseFileWasDeletedTellsTheBookWasNotFound() {
        val (activity, detail) = openSyncedShelfDetail()
        openBoughtVolumeOnTheDevice(activity as FragmentActivity, detail).delete()
        readTells(activity, "The book being read was not found.")
    }

    /** The same with the volume's licence stored (as its download stores it): the library's file error (0x30B) tells the book was not found. */
    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h740dp")
    fun readOnALicencedVolumeWhoseFileWasDeletedTellsTheBookWasNotFound() {
        val (activity, detail) = openSyncedShelfDetail()
        openBoughtVolumeOnTheDevice(activity as FragmentActivity, detail).delete()
        val dao = GarranoApplication.getDao()!!
        onIo { dao.insertLicenseList(listOf(Entities.LicenseEntity(null, dao.getItem("BOOK0000020000000001")!!.itemId!!.toInt(), "BOOK0000020000000001", "0021_1_0001", null, null, null, null)))!! }
        AppFlow.picture(readTells(activity, "The book being read was not found."), "reader-error-file-deleted")
    }

    /** 読む on a bought volume whose file is there but whose licence the DRM library refuses: the reader closes telling the licence, not a missing book. */
    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h740dp")
    fun readOnABoughtVolumeWhoseLicenceIsRefusedTellsTheLicence() {
        val (activity, detail) = openSyncedShelfDetail()
        openBoughtVolumeOnTheDevice(activity as FragmentActivity, detail)
        AppFlow.picture(readTells(activity, "The licence of this book is not valid on this device."), "reader-error-licence-refused")
    }

    /** 読む on a bought volume whose file and licence are there but which the DRM engine refuses (not initialised, 0x31A): the reader closes telling the user's message of that code. */
    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h740dp")
    fun readOnALicencedVolumeTheDrmEngineRefusesTellsItsMessage() {
        val (activity, detail) = openSyncedShelfDetail()
        openBoughtVolumeOnTheDevice(activity as FragmentActivity, detail)
        val dao = GarranoApplication.getDao()!!
        onIo { dao.insertLicenseList(listOf(Entities.LicenseEntity(null, dao.getItem("BOOK0000020000000001")!!.itemId!!.toInt(), "BOOK0000020000000001", "0021_1_0001", null, null, null, null)))!! }
        AppFlow.picture(readTells(activity, "DRM is not initialised. If the problem persists, see \nFAQ."), "reader-error-drm-refused")
    }

    /**
     * Back from the detail of a bought volume on the device, the title detail's row of that volume
     * offers Read; touched, it opens the reader.
     */
    @Test(timeout = 180000)
    fun readOnTheRowOfAVolumeOnTheDeviceOpensTheReader() {
        val (activity, detail) = openSyncedShelfDetail()
        val host = activity as FragmentActivity
        openBoughtVolumeOnTheDevice(host, detail)
        host.onBackPressedDispatcher.onBackPressed()
        await("the item detail left") { (find<ItemDetailFragment>(host) == null).takeIf { it } }
        // Drawn up and scrolled to the row, as a user drags the sheet and the list.
        val behavior = BottomSheetBehavior.from(find<TitleDetailHalfFragment>(host)!!.requireDialog().findViewById<View>(R.id.design_bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        await("the sheet drawn up") { (behavior.state == BottomSheetBehavior.STATE_EXPANDED).takeIf { it } }
        val read = await("the row's Read") { shown(detail.requireView(), "Read") }
        AppFlow.picture(touchInView(read), "title-detail-row-read")
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        await("the reader") {
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == ReaderJSActivity::class.java.name }
        }
    }

    /**
     * Read touched on the volume's detail opens the reader, which refuses the book, closes and tells
     * [message]; returns the screen back under the reader with the toast drawn as Android draws a text
     * toast (its transient_notification layout, near the bottom).
     */
    private fun readTells(host: FragmentActivity, message: String): View {
        touchInView(find<ItemDetailFragment>(host)!!.requireView().findViewById(R.id.read_text))
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val viewer = await("the reader") {
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == ReaderJSActivity::class.java.name }
        }
        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup()
        await("the refusal") { reader.get().isFinishing.takeIf { it } }
        await("the message") { ShadowToast.getTextOfLatestToast()?.takeIf { it == message } }
        reader.destroy()
        val screen = host.window.decorView as ViewGroup
        val toast = LayoutInflater.from(host).inflate(host.resources.getIdentifier("transient_notification", "layout", "android"), null)
        toast.findViewById<TextView>(android.R.id.message).text = message
        toast.measure(View.MeasureSpec.makeMeasureSpec(screen.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screen.height, View.MeasureSpec.AT_MOST))
        val left = (screen.width - toast.measuredWidth) / 2
        val top = screen.height - toast.measuredHeight - screen.height / 10
        toast.layout(left, top, left + toast.measuredWidth, top + toast.measuredHeight)
        screen.overlay.add(toast)
        return screen
    }

    /** 海辺の時計 1巻 (bought) given a file on the device, then its detail opened from the title detail, showing Read. */
    private fun openBoughtVolumeOnTheDevice(host: FragmentActivity, detail: TitleDetailFragment): File {
        val dao = GarranoApplication.getDao()!!
        val file = File(host.filesDir, "clock1.epub").apply { writeText("epub") }
        onIo { dao.updateItem(dao.getItem("BOOK0000020000000001")!!.apply { filePath = file.path }) }
        tap(list(detail, R.id.item_recycler_view), "海辺の時計 1巻")
        await("the read button") { find<ItemDetailFragment>(host)?.view?.findViewById<View>(R.id.read)?.takeIf { it.visibility == View.VISIBLE } }
        return file
    }

    /** Scrolls the content holding [v], once laid out, until it is on the screen, as a user does, and touches it there. */
    private fun touchInView(v: View): View {
        await("laid out") { v.takeIf { it.isLaidOut && it.height > 0 } }
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        AppFlow.waitUntil(1) { false }
        assertTrue(AppFlow.touch(v))
        return v
    }

    /** The shown view of [v] that reads [text]. */
    private fun shown(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text?.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shown(v.getChildAt(it), text) }
        else -> null
    }

    private fun bars(v: View): List<View> = listOf(v).filter { it is DownloadProgressBarView || it is ProgressBar } +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { bars(g.getChildAt(it)) } } ?: emptyList())

    /** The detail of 海辺の時計 opened from the synced shelf's title list, as the app opens it. */
    private fun openSyncedShelfDetail(): Pair<Activity, TitleDetailFragment> {
        val activity = openSyncedShelf()
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { "海辺の時計" in it } }
        tap(list(titleList, R.id.recycler_view), "海辺の時計")
        val detail = await("the title detail") { find<TitleDetailFragment>(activity)?.takeIf { it.view != null } }
        await("the series name") {
            detail.requireView().findViewById<TextView>(R.id.title_text).text.toString().takeIf { it == "海辺の時計" }
        }
        // The volumes load after the header: their rows shown, as a user sees them before touching one.
        await("the volumes") { texts(list(detail, R.id.item_recycler_view)).takeIf { "海辺の時計 1巻" in it } }
        return activity to detail
    }
}
