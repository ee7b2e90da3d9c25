package com.lanretix.android.lismobookstore.fragment

import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.model.LockStatus
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefIntKey
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.settingdetail.SettingDetailFragment
import app.usecase.DisplayPageDisplayModeUseCase
import app.usecase.SyncShelfListUseCase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.VersionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lola.client.oidc.OidcWebViewActivity
import licenseview.LicenseView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import passcode.PassCodeDialogFragment
import series.follow.SeriesFollowFragment
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens
import standin.server.BookstoreServer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import javax.imageio.ImageIO

/**
 * Settings: a signed-in member changes a setting on each settings screen; the change is
 * read back where the app reads it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private lateinit var settings: SettingFragment

    @Before
    fun openSettings() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
    }

    private fun <T : View> row(id: Int): T = settings.requireView().findViewById(id)

    /**
     * Each row shows its name, and a finger's tap on the name reaches the row: it opens what a click
     * on the row opens (a member's screens, the passcode change, the system's notification settings,
     * the help page; a guest's notice that the settings of the switches need a login).
     */
    @Test(timeout = 120000)
    // A window tall enough for the whole list: a tap reaches only what the window shows.
    @Config(qualifiers = "w411dp-h4000dp")
    fun aTapOnARowsNameReachesTheRow() {
        SettingScreens.laidOut(settings.requireView())
        // The app information names the version that the app's version check records.
        assertEquals(settings.getString(R.string.garrano_setting_app_version_format, VersionRepositoryImpl.getAppVersionName()),
            row<TextView>(R.id.app_version_output_text).text.toString())
        val manager = settings.parentFragmentManager
        mapOf(
            R.id.use_network_label to SettingNetworkFragment::class.java,
            R.id.recommend_text to SettingRecommendFragment::class.java,
            R.id.edit_series_text to SeriesFollowFragment::class.java,
            R.id.open_license_text to LicenseView::class.java,
            R.id.viewer_license_text to LicenseView::class.java,
        ).forEach { (name, screen) ->
            tapName(name)
            SettingScreens.await(screen.simpleName) { manager.fragments.lastOrNull()?.takeIf { screen.isInstance(it) }?.view }
            manager.popBackStackImmediate()
            SettingScreens.laidOut(settings.requireView())
        }
        shadowOf(settings.requireActivity().application).clearNextStartedActivities()
        tapName(R.id.change_setting_text)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, AppFlow.nextScreen()?.action)
        tapName(R.id.help_text)
        assertEquals(Intent.ACTION_VIEW, AppFlow.nextScreen()?.action)
        tapName(R.id.shelf_lock_pass_code_text)
        SettingScreens.await("the passcode change") { SettingScreens.find<PassCodeDialogFragment>(manager) }.dismissNow()

        // A guest: the rows of switches take the tap on their name and show the notice.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, "")
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
        SettingScreens.laidOut(settings.requireView())
        val screens = settings.requireActivity().supportFragmentManager
        listOf(R.id.shelf_lock_text, R.id.sync_text, R.id.safe_search_text, R.id.move_shelf_text,
            R.id.next_volume_notify_text, R.id.store_notify_text).forEach { name ->
            tapName(name)
            SettingScreens.await("the notice") {
                SettingScreens.all(screens).filterIsInstance<DialogComponent>().firstOrNull { it.arguments?.getString("arg_message_code") == "N0078" }
            }.dismissNow()
        }
        // The login guidance above the rows reads "Log in", and a tap on it opens the sign-in page.
        val login = row<ViewGroup>(R.id.recommend_login_guidance).getChildAt(0) as TextView
        assertEquals("Log in", login.text.toString())
        shadowOf(settings.requireActivity().application).clearNextStartedActivities()
        assertTrue(AppFlow.touch(login))
        assertEquals(OidcWebViewActivity::class.java.name, AppFlow.nextScreen()?.component?.className)
    }

    /** Taps the name of a row of the settings tab as a finger does, at its place in the window. */
    private fun tapName(id: Int) {
        val name = row<TextView>(id)
        assertTrue(name.resources.getResourceEntryName(id), name.text.isNotBlank() && AppFlow.touch(name))
    }

    @Test(timeout = 60000)
    fun autoSyncSwitchOfTheShelfRowIsStored() {
        val before = PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE)
        assertEquals(before, row<CompoundButton>(R.id.sync_button).isChecked)
        assertTrue(AppFlow.touch(scrollTo(R.id.sync_button)))
        assertEquals(!before, PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))
    }

    /** "Sync now", touched, spins while the shelf syncs; when the sync ends the row shows the time of that sync. */
    @Test(timeout = 60000)
    fun syncNowEndsWithTheTimeOfTheSync() {
        val sync = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        SettingScreens.await("the start's sync") { (!sync.isSyncing()).takeIf { it } }
        val started = System.currentTimeMillis()
        assertTrue(AppFlow.touch(scrollTo(R.id.sync_manual_button)))
        SettingScreens.await("the spinner") { row<View>(R.id.sync_progress).takeIf { it.isShown } }
        SettingScreens.await("the sync's end") { (!sync.isSyncing()).takeIf { it } }
        ShelfScreens.finishSync(settings.requireActivity())
        SettingScreens.await("the spinner gone") { row<View>(R.id.sync_progress).takeIf { !it.isShown } }
        val last = listOf(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF, LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY,
            LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY).maxOf { PreferenceRepositoryImpl.getPrefLong(it) }
        assertTrue(last >= started)
        assertEquals("Last sync: " + SimpleDateFormat("yyyy/MM/dd HH:mm").format(last), row<TextView>(R.id.last_sync_text).text.toString())
        assertTrue(row<View>(R.id.last_sync_text).isShown)
    }

    /** The network row shows its name and the network chosen on its screen. */
    @Test(timeout = 60000)
    fun networkScreenStoresWifiOnlyDownload() {
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD))
        assertEquals(listOf("Network for downloads", "Wi-Fi and mobile network"), ShelfScreens.texts(row(R.id.use_network_layout)))
        assertTrue(AppFlow.touch(scrollTo(R.id.use_network_label)))
        val network = SettingScreens.await("the network screen") {
            SettingScreens.find<SettingNetworkFragment>(settings.requireActivity().supportFragmentManager)?.view
        }
        val list = network.findViewById<RecyclerView>(R.id.recycler_view)
        SettingScreens.laidOut(network)
        // The second row is "Wi-Fi only".
        assertTrue(AppFlow.touch(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.radio_button)))
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD))
        settings.parentFragmentManager.popBackStackImmediate()
        SettingScreens.layOut(row(R.id.recycler_view))
        assertEquals(listOf("Network for downloads", "Wi-Fi only"), ShelfScreens.texts(row(R.id.use_network_layout)))

        // The downloader reads it: on a mobile network no download is allowed now.
        val connectivity = settings.requireContext().getSystemService(ConnectivityManager::class.java)
        val mobile = ShadowNetworkCapabilities.newInstance()
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, mobile)
        assertFalse(DownloadUseCase.DownloadHelper.isDownloadableWiFi().blockingGet())
    }

    /**
     * The Dark mode switch, touched, makes the shelf screen anew in dark colours: Settings, its Dark
     * mode row still there, and the Store; touched again, the screens are light.
     */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun darkModeSwitchTurnsTheAppDark() {
        // The display row is there once the start has found the member's safe search changeable.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE, true)
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
        try {
            for (dark in listOf(true, false)) {
                SettingScreens.await("the Dark mode row") { row<View>(R.id.dark_mode_layout).takeIf { it.isShown } }
                val shelf = SettingScreens.remade(settings.requireActivity() as ShelfActivity) { assertTrue(AppFlow.touch(scrollTo(R.id.dark_mode_button))) }
                settings = SettingScreens.await("the settings made anew") { SettingScreens.find<SettingFragment>(shelf.supportFragmentManager)?.takeIf { it.view != null } }
                SettingScreens.await("the Dark mode row") { row<View>(R.id.dark_mode_layout).takeIf { it.isShown } }
                val picture = AppFlow.picture(SettingScreens.laidOut(settings.requireView()), "settings-dark-mode-$dark")
                assertEquals(dark, row<CompoundButton>(R.id.dark_mode_button).isChecked)
                assertEquals(dark, isLight(row<TextView>(R.id.dark_mode_text).currentTextColor))
                assertEquals(dark, !isLight(background(picture)))

                SettingScreens.touchTab(shelf, "Store")
                val store = SettingScreens.await("the Store") { SettingScreens.find<RecommendFragment>(shelf.supportFragmentManager)?.view?.takeIf { it.isShown } }
                SettingScreens.idle()
                SettingScreens.closeCoachMarks(shelf)
                assertEquals(dark, !isLight(background(AppFlow.picture(SettingScreens.laidOut(store), "store-dark-mode-$dark"))))
                SettingScreens.touchTab(shelf, "Settings")
                SettingScreens.idle()
            }
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        }
    }

    private fun isLight(color: Int) = Color.luminance(color) > 0.5f

    /** The colour that most of [picture] shows. */
    private fun background(picture: java.io.File): Int {
        val image = ImageIO.read(picture)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return pixels.toList().groupingBy { it }.eachCount().maxBy { it.value }.key
    }

    @Test(timeout = 60000)
    fun moveToShelfSwitchSendsAStoreDownloadToTheShelf() {
        val app = ApplicationProvider.getApplicationContext<GarranoApplication>()
        // The use case as the store's download request (BrowseSchemeActivity) builds it.
        val scheme = DownloadRequestSchemeUseCase(PreferenceRepositoryImpl, ItemRepositoryImpl, StorageRepositoryImpl,
            FileRepositoryImpl, AnalyticsRepositoryImpl, BroadcastRepositoryImpl, FirebaseEventParameterRepositoryImpl(app))
        val request = Uri.parse("lismobookstore://download?aid=1")
        assertNull(scheme.getTransitionIntent(app, request))

        assertTrue(AppFlow.touch(scrollTo(R.id.move_shelf_button)))
        val shelf = scheme.getTransitionIntent(app, request)!!
        assertEquals(ShelfActivity::class.java.name, shelf.component?.className)
    }

    @Test(timeout = 60000)
    fun settingDetailStoresTheViewerMode() {
        assertTrue(AppFlow.touch(scrollTo(R.id.show_detail_button)))
        val detail = SettingScreens.await("the setting detail") {
            SettingScreens.find<SettingDetailFragment>(settings.childFragmentManager)?.view
        }
        // No storage migration is due: the delete-account item is the fifth.
        assertEquals("5. Delete account", detail.findViewById<TextView>(R.id.account_delete_text).text.toString())
        assertTrue(AppFlow.touch(detail.findViewById(R.id.low_radio)))
        assertFalse(DisplayPageDisplayModeUseCase(PreferenceRepositoryImpl).isPageDisplayMode())
        assertTrue(AppFlow.touch(detail.findViewById(R.id.normal_radio)))
        assertTrue(DisplayPageDisplayModeUseCase(PreferenceRepositoryImpl).isPageDisplayMode())
    }

    /**
     * After an update from a version that kept books in shared storage, its migration dialog still
     * due: "Reset app" of the setting detail, confirmed, empties the old download folder.
     */
    @Test(timeout = 60000)
    fun resetAppEmptiesTheOldDownloadFolder() {
        val old = java.io.File(StorageRepositoryImpl.getInternalRootDownloadBookPath()!!, "old.mnh")
        old.parentFile!!.mkdirs()
        old.writeText("book")
        // As the version check marks such an update.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IS_UPDATE_APP_SDK29_UNDER, true)
        PreferenceRepositoryImpl.setPrefInt(PrefIntKey.PREF_KEY_NEED_SHOW_DIALOG_SDK30, 2)
        assertTrue(AppFlow.touch(scrollTo(R.id.show_detail_button)))
        val detail = SettingScreens.await("the setting detail") { SettingScreens.find<SettingDetailFragment>(settings.childFragmentManager) }
        // As a user's drag up does, the sheet is drawn up and scrolled to its end, where its reset button is.
        val sheet = BottomSheetBehavior.from(detail.requireDialog().findViewById<View>(R.id.design_bottom_sheet))
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        SettingScreens.await("the sheet drawn up") { (sheet.state == BottomSheetBehavior.STATE_EXPANDED).takeIf { it } }
        detail.requireView().findViewById<NestedScrollView>(R.id.nested_scroll).fullScroll(View.FOCUS_DOWN)
        SettingScreens.idle()
        assertTrue(AppFlow.touch(detail.requireView().findViewById(R.id.init_button)))
        val reset = SettingScreens.await("the reset button of the message data") {
            SettingScreens.all(settings.childFragmentManager).filterIsInstance<DialogComponent>()
                .firstOrNull { it.arguments?.getString("arg_message_code") == "N0004" }?.dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.text.toString() == "OK" }
        }
        assertTrue(AppFlow.touch(reset))
        SettingScreens.await("the end of the reset") {
            SettingScreens.all(settings.childFragmentManager).filterIsInstance<DialogComponent>().firstOrNull { it.arguments?.getString("arg_message_code") == "N0005" }
        }
        assertFalse(old.exists())
    }

    @Test(timeout = 60000)
    fun nextVolumesSwitchIsStoredOnTheServerAndReadBack() {
        val member = synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader") }
        for (on in listOf(false, true)) {
            val switch = scrollTo(R.id.next_volume_notify_button) as CompoundButton
            assertEquals(!on, switch.isChecked)
            assertTrue(AppFlow.touch(switch))
            // Stored on the server for this device (the notice device the app registered), then on
            // the device once the server took it.
            SettingScreens.await("the stored setting") {
                val device = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_NOTICE_DEVICE_ID)
                val approval = synchronized(BookstoreServer.store) { member.noticeDevices[device]?.approvals?.get("new_release") }
                (approval == (if (on) "1" else "0") &&
                    PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND) == on).takeIf { it }
            }
            // Read back by the settings of the next shelf.
            settings = SettingScreens.openSettings(SettingScreens.openShelf())
            assertEquals(on, row<CompoundButton>(R.id.next_volume_notify_button).isChecked)
        }
    }

    /**
     * The next volumes switch is turned, then turned back while the server refuses the change:
     * after the error's button the switch shows the stored setting, the one of the first turn.
     */
    @Test(timeout = 60000)
    fun refusedNextVolumesSwitchShowsTheStoredSettingAgain() {
        val switch = scrollTo(R.id.next_volume_notify_button) as CompoundButton
        val turned = !switch.isChecked
        assertTrue(AppFlow.touch(switch))
        SettingScreens.await("the stored setting") {
            (PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND) == turned).takeIf { it }
        }
        SettingScreens.idle()
        // The member's session has ended on the server, and the sign-in it came from is gone too.
        BookstoreServer.expireCoreToken(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)!!)
        PreferenceRepositoryImpl.auoneToken = "au-token-the-server-never-issued"
        assertTrue(AppFlow.touch(switch))
        val refused = SettingScreens.await("the error") {
            settings.childFragmentManager.fragments.firstOrNull { it is DialogComponent } as DialogComponent?
        }
        assertTrue(AppFlow.touch(SettingScreens.await("the error's button") { refused.dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.isLaidOut } }))
        SettingScreens.idle()
        assertEquals(turned, PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND))
        assertEquals(turned, row<CompoundButton>(R.id.next_volume_notify_button).isChecked)
    }

    /** A member whose notification attribute the server has no value for: the settings send the stored sale setting up and keep it. */
    @Test(timeout = 60000)
    fun anUnsetNotifyAttributeKeepsTheSaleSetting() {
        val member = synchronized(BookstoreServer.store) {
            BookstoreServer.store.member("reader").also { m -> m.attributes["90"] = ""; m.noticeDevices.values.forEach { it.approvals.remove("sale") } }
        }
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE, true)
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
        val approval = SettingScreens.await("the sale setting sent") {
            val device = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_NOTICE_DEVICE_ID)
            synchronized(BookstoreServer.store) { member.noticeDevices[device]?.approvals?.get("sale") }
        }
        synchronized(BookstoreServer.store) { member.attributes.remove("90") }
        assertEquals("1", approval)
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE))
    }

    /** The shelf lock switch unlocks with the member's code and shows the unlock band; turned to lock, it locks and the band is gone. */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun lockSwitchTurnedToLockHidesTheUnlockBand() {
        val member = unlockWithTheSwitch()
        val band = row<View>(R.id.unlock_view)
        SettingScreens.await("the unlock band") { band.takeIf { it.isShown } }

        assertTrue(AppFlow.touch(scrollTo(R.id.shelf_lock_button)))
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        SettingScreens.idle()
        AppFlow.picture(SettingScreens.laidOut(settings.requireView()), "settings-shelf-locked")
        assertFalse(band.isShown)
        synchronized(BookstoreServer.store) { member.attributes.remove("12") }
    }

    /** The shelf lock switch, touched, unlocks with the member's code (typed by touch); returns the member. */
    private fun unlockWithTheSwitch(): standin.server.Member {
        val hash = MessageDigest.getInstance("MD5").digest("2580".toByteArray()).joinToString("") { "%02x".format(it) }
        val member = synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").also { it.attributes["12"] = "{\"hash\":\"$hash\"}" } }
        assertTrue(AppFlow.touch(scrollTo(R.id.shelf_lock_button)))
        val keys = SettingScreens.await("the passcode dialog") {
            SettingScreens.find<PassCodeDialogFragment>(settings.requireActivity().supportFragmentManager)?.dialog?.takeIf { it.isShowing }
        }.window!!.decorView
        SettingScreens.await("the member's code") { PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD)?.takeIf { it == hash } }
        // The dialog takes the fetched code on the main thread, as its progress closes.
        SettingScreens.await("the dialog's progress gone") {
            (SettingScreens.find<passcode.ProgressDialogFragment>(settings.requireActivity().supportFragmentManager) == null).takeIf { it }
        }
        "2580".forEach { assertTrue(AppFlow.touch(keys.findViewWithTag(it.toString()))) }
        SettingScreens.await("the unlock") { LockStatusRepositoryImpl.getLockStatus().takeIf { it == LockStatus.Unlock } }
        return member
    }

    /** Unlocked, the shelf screen opened anew: its settings tab, touched, has a header with no back arrow (nothing takes its touch). */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theSettingsHeaderShowsNoBackArrow() {
        val member = unlockWithTheSwitch()
        val activity = SettingScreens.openShelf()
        SettingScreens.touchTab(activity, "Settings")
        val header = SettingScreens.await("the settings header") {
            SettingScreens.find<SettingFragment>(activity.supportFragmentManager)?.view?.findViewById<View>(R.id.header_view)?.takeIf { it.isShown && it.width > 0 }
        }
        AppFlow.picture(header, "settings-unlocked-header")
        assertTrue(header.findViewById<View>(R.id.unlock_view).isShown)
        assertFalse(header.findViewById<View>(R.id.left_button).isShown)
        synchronized(BookstoreServer.store) { member.attributes.remove("12") }
    }

    /** Lays the settings out in their window and scrolls, as a user does, until the row holding [id] is in view. */
    private fun scrollTo(id: Int): View = SettingScreens.scrollTo(settings, id)

    /** Unlocked, the shelf list's unlock band, its Lock touched, locks the shelf and goes. */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theShelfListsLockButtonLocksTheShelf() {
        val member = unlockWithTheSwitch()
        val activity = SettingScreens.openShelf()
        SettingScreens.touchTab(activity, "Shelf")
        val band = SettingScreens.await("the unlock band") {
            SettingScreens.find<ShelfListFragment>(activity.supportFragmentManager)?.view?.findViewById<View>(R.id.unlock_view)?.takeIf { it.isShown && it.width > 0 }
        }
        assertTrue(AppFlow.touch(band.findViewById(R.id.lock_button)))
        SettingScreens.idle()
        AppFlow.picture(band, "shelf-list-locked-by-the-band")
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        assertFalse(band.isShown)
        synchronized(BookstoreServer.store) { member.attributes.remove("12") }
    }

    /**
     * A private shelf on the server, brought in by Settings' "Sync now"; the shelf tab seen while
     * locked, the shelf unlocked with Settings' switch: the shelf tab, touched, shows the unlock
     * band and the private shelf; returns the shelf list.
     */
    private fun unlockInSettingsAndShowTheShelfTab(activity: ShelfActivity): ShelfListFragment {
        synchronized(BookstoreServer.store) {
            BookstoreServer.store.member("reader").shelves["secret1"] = standin.server.Shelf("secret1", "ひみつ", "2", "1", "0", null, java.util.Date())
        }
        val sync = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        SettingScreens.await("the start's sync") { (!sync.isSyncing()).takeIf { it } }
        assertTrue(AppFlow.touch(scrollTo(R.id.sync_manual_button)))
        SettingScreens.await("the sync's end") { (!sync.isSyncing()).takeIf { it } }
        ShelfScreens.finishSync(settings.requireActivity())
        SettingScreens.touchTab(activity, "Shelf")
        val shelves = SettingScreens.await("the shelf list") { ShelfScreens.find<ShelfListFragment>(activity)?.takeIf { it.view != null } }
        SettingScreens.await("the synced shelves") { ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler)).takeIf { "お気に入り" in it } }
        assertFalse("ひみつ" in ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler)))
        SettingScreens.touchTab(activity, "Settings")
        unlockWithTheSwitch()
        SettingScreens.touchTab(activity, "Shelf")
        SettingScreens.await("the band and the private shelf") {
            (shelves.requireView().findViewById<View>(R.id.unlock_view).isShown && "ひみつ" in ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler))).takeIf { it }
        }
        // Scrolled down to the private shelf.
        ShelfScreens.list(shelves, R.id.view_recycler).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        AppFlow.picture(SettingScreens.laidOut(shelves.requireView()), "shelf-tab-unlocked-in-settings")
        return shelves
    }

    /** Unlocked in Settings, the shelf tab shows the band and the private shelf; locked there again, the shelf tab shows neither. */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theLockOfSettingsSwitchCarriesToTheShelfTab() {
        val activity = settings.requireActivity() as ShelfActivity
        val shelves = unlockInSettingsAndShowTheShelfTab(activity)
        SettingScreens.touchTab(activity, "Settings")
        assertTrue(AppFlow.touch(scrollTo(R.id.shelf_lock_button)))
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        SettingScreens.touchTab(activity, "Shelf")
        SettingScreens.await("no band and no private shelf") {
            (!shelves.requireView().findViewById<View>(R.id.unlock_view).isShown && ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler)).let { "お気に入り" in it && "ひみつ" !in it }).takeIf { it }
        }
        AppFlow.picture(SettingScreens.laidOut(shelves.requireView()), "shelf-tab-locked-in-settings")
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").also { it.attributes.remove("12"); it.shelves.remove("secret1") } }
    }

    /** The shelf list's band, its Lock touched, leaves the private shelf out of the list, and the Settings tab shows its switch off and no band. */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theShelfListsLockCarriesToTheListAndSettings() {
        val activity = settings.requireActivity() as ShelfActivity
        val shelves = unlockInSettingsAndShowTheShelfTab(activity)
        assertTrue(AppFlow.touch(shelves.requireView().findViewById<View>(R.id.unlock_view).findViewById(R.id.lock_button)))
        SettingScreens.await("the private shelf gone") { ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler)).takeIf { "お気に入り" in it && "ひみつ" !in it } }
        AppFlow.picture(SettingScreens.laidOut(shelves.requireView()), "shelf-list-locked-private-shelf-gone")
        SettingScreens.touchTab(activity, "Settings")
        val switch = scrollTo(R.id.shelf_lock_button) as CompoundButton
        SettingScreens.await("the switch off and no band") { (!switch.isChecked && !row<View>(R.id.unlock_view).isShown).takeIf { it } }
        SettingScreens.idle()
        AppFlow.picture(SettingScreens.laidOut(settings.requireView()), "settings-tab-after-shelf-list-lock")
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").also { it.attributes.remove("12"); it.shelves.remove("secret1") } }
    }
}
