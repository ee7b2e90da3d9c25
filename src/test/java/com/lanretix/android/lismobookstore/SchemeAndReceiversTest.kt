package com.lanretix.android.lismobookstore

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.model.DownloadItem
import app.model.ParseData
import app.preference.PreferenceKeys
import app.repository.CacheCleaner
import app.usecase.SyncMnhAndDbUseCase
import app.usecase.SyncShelfListUseCase
import app.util.IntentFactory
import com.lanretix.android.lismobookstore.activity.BrowseSchemeActivity
import com.lanretix.android.lismobookstore.activity.HandleNotificationActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderDownloadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.fragment.TimelineFragment
import com.lanretix.android.lismobookstore.service.DownloadService
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuView
import com.lanretix.android.lismobookstore.service.MyFirebaseMessagingService
import com.lanretix.android.lismobookstore.service.PushService
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.BookFiles
import standin.server.BookstoreServer
import standin.server.PurchaseKind
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Opening the app from outside: a link with the app's URL scheme, a tapped notification, a
 * push message, and the broadcasts the shelf screen listens to. The app has been started before
 * (no first start).
 */
@RunWith(RobolectricTestRunner::class)
class SchemeAndReceiversTest {

    /**
     * A single server serves every test of the class, so the store's members and purchases are
     * shared between tests.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    /** Keeps the work that JobIntentService hands to the job scheduler, as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        /**
         * Each work item is recorded before it is handed on, so the enqueue still returns what
         * Robolectric's scheduler gives.
         */
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            enqueued += work
            return super.enqueue(job, work)
        }

        companion object {
            /**
             * A static list outlives each test; the push test clears it before use so that
             * single() sees only its own work.
             */
            val enqueued = mutableListOf<JobWorkItem>()
        }
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startedBefore() {
        // AppFlow.prepare runs before the flags are written. It fills in the native library
        // folder, pauses frames and mounts shared storage, so the app's start finds these.
        AppFlow.prepare()
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        // The result of waitUntil is ignored. A start that takes longer than the default 20
        // seconds does not fail here; the test then runs against an app that is still starting.
        AppFlow.waitUntil { GarranoApplication.isInitialized() }
    }

    @After
    fun close() = AppFlow.close()

    @Test(timeout = 120000)
    fun aBookshelfLinkOpensTheAppOnTheShelf() {
        val link = Uri.parse("garrano://bookshelf")
        // Only setup is needed: the activity starts the next screen itself, and nextScreen picks
        // that up from the application's record of started activities.
        Robolectric.buildActivity(BrowseSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        // The app is not running: it starts from the splash, which carries the link on to the shelf.
        val splash = AppFlow.nextScreen()!!
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val shelf = AppFlow.nextScreen()!!
        assertEquals(ShelfActivity::class.java.name, shelf.component?.className)
        // The link reaches the shelf unchanged as the Uri extra "extraUrl".
        assertEquals(link, shelf.getParcelableExtra("extraUrl", Uri::class.java))
    }

    /** The server's first bought volume as a download leaves it: its file and its item row. */
    private fun downloadedBook(): String {
        val store = BookstoreServer.store
        val (aid, bytes) = synchronized(store) {
            // first with a predicate throws NoSuchElementException if the member has no
            // PURCHASE-kind purchase.
            val aid = store.member("reader").purchases.first { it.kind == PurchaseKind.PURCHASE }.aid
            // The EPUB bytes are built while the store's lock is held; the file is written after
            // the lock is released.
            aid to BookFiles(store).epub(store.book(aid)!!, false)
        }
        val book = File(context.filesDir, "${aid}_0001.epub").apply { writeBytes(bytes) }
        // The SQL below needs the database to be open, so the test waits for it first.
        StartDatabase.await()
        // INSERT OR REPLACE keeps ids 7 free of conflicts when another test of the class has
        // already written these rows.
        StartDatabase.execSql("INSERT OR REPLACE INTO title_v1 (title_id, title_name, collection_id) VALUES (7, ?, 'C1')", "図書館の本")
        // The item's file_id is "<aid>_0001" and its file_path is the written file. The reader's
        // Intent below is checked against that file_id.
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO item_v1 (item_id, title_id, aid, file_id, file_path, contents_name, author_id, genre_id, collection_id, category_id) " +
                "VALUES (7, 7, ?, ?, ?, ?, 'AU1', 'G1', 'C1', 1)", aid, "${aid}_0001", book.path, "図書館の本 1"
        )
        return aid
    }

    @Test(timeout = 120000)
    fun aLinkToADownloadedBookOpensItInTheReader() {
        // A sign-in and a session token issued by the server for member "reader" make the app
        // start signed in.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The start before imported the sign-in (else the next start signs out and empties the shelf).
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        // This flag skips the confirm step for launch downloads, so the link goes straight to the
        // "already downloaded" dialog.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_LAUNCH_DOWNLOAD_CONFIRM, true)
        val aid = downloadedBook()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("garrano://addqueue?aid=$aid"))
        val scheme = Robolectric.buildActivity(BrowseSchemeActivity::class.java, link).setup().get()
        // "図書館の本 1 is already downloaded.": Read.
        var read: TextView? = null
        // Polls until the dialog's positive button says "Read" and has a width. A view with no
        // size would be tapped at a spot where nothing takes the touch.
        assertTrue(AppFlow.waitUntil {
            read = scheme.supportFragmentManager.fragments.filterIsInstance<DialogComponent>().firstOrNull()
                ?.dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.text == "Read" && it.width > 0 }
            read != null
        })
        assertTrue(AppFlow.touch(read!!))

        // The app starts (splash, shelf) and the shelf opens the book in the reader.
        Robolectric.buildActivity(SplashActivity::class.java, AppFlow.nextScreen()!!).setup()
        Robolectric.buildActivity(ShelfActivity::class.java, AppFlow.nextScreen()!!).setup()
        // ShelfActivity opens the book itself; the next started activity is the reader.
        val viewer = AppFlow.nextScreen()!!
        assertEquals(ReaderJSActivity::class.java.name, viewer.component?.className)
        // The reader is given the file_id of the item row written in downloadedBook.
        assertEquals("${aid}_0001", viewer.getStringExtra(ReaderJSActivity.EXTRA_FILE_ID))
        // The DRM stand-in grants no licence: the reader refuses the book and closes.
        assertTrue(Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup().get().isFinishing)
    }

    /** "Move to the shelf after a download from the store" is on: a download request shows the shelf's timeline. */
    @Test(timeout = 120000)
    fun aDownloadRequestFromTheStoreOpensTheShelfOnItsTimeline() {
        // The same sign-in set-up as the previous test, plus LAUNCH_DOWNLOAD_FROM_STORE, which
        // sends a download request to the shelf.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_LAUNCH_DOWNLOAD_CONFIRM, true)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE, true)
        // Only the aid is needed. The request itself goes through BrowseSchemeActivity, which is
        // built anew by each call of request().
        val aid = BookstoreServer.store.let { synchronized(it) { it.member("reader").purchases.first { p -> p.kind == PurchaseKind.PURCHASE }.aid } }
        fun request(): Intent {
            Robolectric.buildActivity(BrowseSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("garrano://addqueue?aid=$aid"))).setup()
            // Each request must end by starting ShelfActivity. A different screen fails the
            // assertion inside request().
            return AppFlow.nextScreen()!!.also { assertEquals(ShelfActivity::class.java.name, it.component?.className) }
        }
        // The shelf starts with the request.
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java, request()).setup()
        // Five idle polls in a row are required, so that one quiet moment between two tasks is not
        // taken as the end of the start.
        var quiet = 0
        AppFlow.waitUntil { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        assertTrue(shelf.get().currentFragment is TimelineFragment)
        // The user goes to the home tab; the next request brings the open shelf forward.
        shelf.get().findViewById<GlobalMenuView>(R.id.global_menu).selectGlobalMenu = GlobalMenuType.Home
        assertTrue(shelf.get().currentFragment !is TimelineFragment)
        // newIntent hands the second request to the shelf that is already built. The timeline
        // comes back without a new activity.
        shelf.newIntent(request())
        assertTrue(shelf.get().currentFragment is TimelineFragment)
    }

    /**
     * On the mobile network, with downloads over it allowed, a store link asks first: Cancel ends the
     * link with nothing queued; OK queues the book; once "never show again" is ticked, the next link
     * queues its book without asking.
     */
    @Test(timeout = 180000)
    fun aStoreLinkOnTheMobileNetworkAsksBeforeItDownloads() {
        // The download state checks below read the database, so it must be open first.
        StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        // The active network is reported as cellular, which makes the link ask before it
        // downloads.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })
        // The destructuring needs at least two PURCHASE-kind purchases; with fewer it throws.
        val (first, second) = BookstoreServer.store.let { synchronized(it) { it.member("reader").purchases.filter { p -> p.kind == PurchaseKind.PURCHASE }.map { p -> p.aid } } }
        // Blocks the test thread on an io thread for the stored download state of one aid.
        fun state(aid: String) = DownloadUseCase.getDownloadState(AId(aid)).subscribeOn(Schedulers.io()).blockingGet()
        fun link(aid: String) = Robolectric.buildActivity(BrowseSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("garrano://addqueue?aid=$aid"))).setup().get()
        // The view [id] of the link's dialog, once it shows [message] and is laid out again.
        fun dialogView(scheme: BrowseSchemeActivity, message: String, id: Int): View? {
            var found: View? = null
            AppFlow.waitUntil {
                // lastOrNull takes the newest dialog, since after Cancel a second dialog opens
                // over the first. The message check tells the two apart.
                found = scheme.supportFragmentManager.fragments.filterIsInstance<DialogComponent>().lastOrNull()?.dialog
                    ?.takeIf { it.findViewById<TextView>(R.id.dialog_text_message)?.text.toString() == message }
                    ?.findViewById<View>(id)?.takeIf { it.width > 0 && !it.rootView.isLayoutRequested }
                found != null
            }
            return found
        }
        val question = "Download the books from this link?"

        // Cancel: the link ends saying that nothing was started, and nothing is queued.
        val declined = link(first)
        val cancel = dialogView(declined, question, R.id.dialog_text_negative)!!
        // Each picture call writes a PNG of the dialog's window under the build folder and asserts
        // nothing.
        AppFlow.picture(cancel, "store-link-mobile-question")
        assertTrue(AppFlow.touch(cancel))
        val ok = dialogView(declined, "The download from this link was not started on a mobile network.", R.id.dialog_text_positive)!!
        AppFlow.picture(ok, "store-link-mobile-declined")
        assertTrue(AppFlow.touch(ok))
        assertTrue(AppFlow.waitUntil { declined.isFinishing })
        // NORMAL, not WAIT: the declined link left the book out of the download queue.
        assertEquals(DownloadItem.DownloadState.NORMAL, state(first))

        // OK, with "never show again" ticked: the book is queued.
        val confirmed = link(first)
        // The check box is ticked before OK, so the choice is saved with the confirmation.
        assertTrue(AppFlow.touch(dialogView(confirmed, question, R.id.dialog_check_never_shown)!!))
        assertTrue(AppFlow.touch(dialogView(confirmed, question, R.id.dialog_text_positive)!!))
        // WAIT means the book is in the download queue.
        assertTrue(AppFlow.waitUntil { state(first) == DownloadItem.DownloadState.WAIT })
        assertTrue(AppFlow.waitUntil { confirmed.isFinishing })

        // The next link asks nothing and queues its book.
        val next = link(second)
        // The second purchase is queued at once, because the saved choice skips the question.
        assertTrue(AppFlow.waitUntil { state(second) == DownloadItem.DownloadState.WAIT })
        // The link's activity holds no dialog fragment at this point.
        assertTrue(next.supportFragmentManager.fragments.none { it is DialogComponent })
    }

    @Test(timeout = 60000)
    fun aTappedSaleNotificationStartsTheAppWithItsAction() {
        // The "sale" push type selects the notification action checked below.
        val tap = HandleNotificationActivity.createPushIntent(context, "sale")
        val activity = Robolectric.buildActivity(HandleNotificationActivity::class.java, tap).setup().get()
        val next = AppFlow.nextScreen()!!
        assertEquals(SplashActivity::class.java.name, next.component?.className)
        // The splash Intent is marked as coming from a push and carries the sale click action.
        assertEquals(IntentFactory.IntentMode.PUSH.name, next.getStringExtra(IntentFactory.EXTRA_FROM_MODE))
        assertEquals(
            "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_SALE",
            next.getStringExtra(IntentFactory.EXTRA_NOTIFICATION_ACTION)
        )
        // The notification activity only forwards the tap and finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test(timeout = 60000)
    @Config(shadows = [RecordingJobScheduler::class])
    fun aPushMessageIsShownAsANotificationThatOpensTheApp() {
        RecordingJobScheduler.enqueued.clear()
        // An Intent in the form in which Firebase delivers a data message: the receive action with
        // the message fields as extras.
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(
            bundleOf("message_id" to "m-1", "title" to "Sale", "body" to "Half price this week", "notification_type" to "sale")
        )
        // startCommand passes the message to the service, which enqueues work for PushService
        // through JobIntentService; RecordingJobScheduler keeps that work.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)

        // The job scheduler runs the enqueued work on a thread of its own.
        val work = RecordingJobScheduler.enqueued.single().intent
        val pushService = Robolectric.buildService(PushService::class.java).create().get()
        // onHandleWork is protected, so it is called by reflection.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        // join waits at most 30 seconds. If onHandleWork throws, the exception ends that thread
        // only, and the single() below fails instead.
        Thread { onHandleWork.invoke(pushService, work) }.apply { start(); join(30000) }

        // single() requires exactly one posted notification.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Half price this week", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification opens HandleNotificationActivity, the activity the previous
        // test starts from.
        assertEquals(HandleNotificationActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
    }

    @Test(timeout = 60000)
    fun theTimeTickRefreshesTheTokenOnlyOnceTheMemberIsEighteen() {
        // Only the session token is set; the app's sign-in is not needed for the age refresh.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // Runs the main looper for two seconds with nothing to wait for, so the shelf's start can
        // settle.
        AppFlow.waitUntil(2) { false }

        // Still 17: nothing is fetched.
        val seventeen = java.time.LocalDate.now().minusYears(17).toString()
        // The birthday is stored as an ISO date. For example, on 2030-05-10 the stored value would
        // be 2029-05-10 minus 16 more years, that is 2013-05-10, exactly 17 years back.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY, seventeen)
        shelf.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        AppFlow.waitUntil(1) { false }
        // 0 means the token age has never been fetched.
        assertEquals(0L, PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE))

        // Turned 18 today: the token (with the new age) is fetched, at most once in three minutes.
        val eighteen = java.time.LocalDate.now().minusYears(18).toString()
        // A birthday exactly 18 years back marks the member as turning 18 today.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_BIRTHDAY, eighteen)
        shelf.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        AppFlow.waitUntil(1) { false }
        // A time above 0 means the fetch ran during the second tick.
        assertTrue(PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_LAST_GET_CORE_TOKEN_AGE) > 0L)
    }

    @Test(timeout = 60000)
    fun theEndOfAnAutoSyncMakesTheShelfReadItsTitlesAgain() {
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        val cached = ArrayList<Entities.SimpleTitleEntity>()
        // The store is given a fresh list whose identity the test can compare later.
        shelf.shelfTitleStore.setTitles(cached)
        // Android hands a receiver the activity that registered it (Robolectric hands it its own
        // ContextImpl): the broadcast reaches the shelf's receiver that way here.
        val finished = Intent("ACTION_AUTO_SYNC_FINISHED")
        // single() requires exactly one registered receiver for this action.
        shadowOf(shelf.application).registeredReceivers.single { it.intentFilter.hasAction(finished.action) }
            .broadcastReceiver.onReceive(shelf, finished)
        // A list other than the one set before the broadcast shows that the titles were read
        // again.
        assertNotSame(cached, shelf.shelfTitleStore.getTitles().subscribeOn(Schedulers.io()).blockingGet())
    }

    /** Two downloads whose book folder can't be made (DownloadService sends this for each): the shelf shows one dialog. */
    @Test(timeout = 60000)
    fun aBookFolderThatCannotBeMadeShowsItsDialogOnce() {
        // The shelf's own start runs to its end before the broadcasts, so it does not add or
        // remove fragments during the count.
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        var quiet = 0
        AppFlow.waitUntil { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        // The intent carries the create-folder error code under KEY_ERROR_CODE.
        val failed = Intent("BROADCAST_SHOW_CREATE_FOLDER_FAILED_DIALOG").putExtra("KEY_ERROR_CODE", ResultCodeRepositoryImpl.CREATE_FOLDER_FAILED_ERROR)
        val receiver = shadowOf(shelf.application).registeredReceivers.single { it.intentFilter.hasAction(failed.action) }.broadcastReceiver
        // Collects fragments at every depth, since the dialog is added to the current fragment's
        // child manager.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        repeat(2) {
            // The same broadcast is sent twice, as for two failed downloads.
            receiver.onReceive(shelf, failed)
            // The shelf shows it through its handler, over its current fragment.
            AppFlow.waitUntil { !shelf.lifecycleHandler.hasMessages(3) }
            shelf.currentFragment!!.childFragmentManager.executePendingTransactions()
        }
        // Exactly one dialog with the tag exists after both broadcasts.
        assertEquals(1, all(shelf.supportFragmentManager).count { it.tag == "DIALOG_TAG_CREATE_FOLDER_FAILED_DIALOG" })
    }

    @Test(timeout = 120000)
    fun aBookWaitingForWifiStartsDownloadingOnceWifiIsOn() {
        StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The Wi-Fi-only setting is on, which makes a download on the mobile network wait.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD, true)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        fun onNetwork(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        fun state(aid: String) = DownloadUseCase.getDownloadState(AId(aid)).subscribeOn(Schedulers.io()).blockingGet()

        // Asked for on the mobile network, the book is queued; the download service finds no
        // Wi-Fi and sets it waiting for Wi-Fi.
        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        // first() takes the member's first purchase of any kind.
        val aid = BookstoreServer.store.let { synchronized(it) { it.member("reader").purchases.first().aid } }
        // The download is requested on an io thread, and the test blocks until it completes.
        DownloadUseCase(context, FirebaseEventParameterRepositoryImpl(null)).startDownload(listOf(AId(aid)), null, true, null)
            .subscribeOn(Schedulers.io()).blockingAwait()
        // The update changes every download in WAIT status to WIFI_WAIT, on the database's io
        // thread.
        StartDatabase.onIo { DownloaderDownloadRepositoryImpl.updateDownloadStatus(DownloadStatus.WAIT.value, DownloadStatus.WIFI_WAIT.value) }
        assertEquals(DownloadItem.DownloadState.WIFI_WAIT, state(aid))

        // The shelf registers the network-state receiver that is called below.
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // As a user waits for the start to end: its PREPARE_DOWNLOAD step sets waiting downloads back to none.
        var quiet = 0
        // Five idle polls in a row before going on, for the reason given in the comment above.
        AppFlow.waitUntil { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        // Removes every service start recorded so far, so the check below sees only a start that
        // the Wi-Fi broadcast caused.
        while (shadowOf(shelf.application).nextStartedService != null) Unit
        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // Only the broadcast's action matters to the receiver; the network itself now reports
        // Wi-Fi.
        val wifiOn = Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        shadowOf(shelf.application).registeredReceivers.single { it.intentFilter.hasAction(wifiOn.action) }
            .broadcastReceiver.onReceive(shelf, wifiOn)
        // The status is stored first, then the service is started on the same background thread.
        assertTrue(AppFlow.waitUntil { state(aid) == DownloadItem.DownloadState.WAIT && shadowOf(shelf.application).peekNextStartedService() != null })
        // nextStartedService removes the start that peekNextStartedService only looked at, and
        // checks that it is DownloadService.
        assertEquals(DownloadService::class.java.name, shadowOf(shelf.application).nextStartedService?.component?.className)
    }

    /**
     * The rebuild of the database (the "initdb" link) reports its progress as the books done of
     * all the books found. The book folder lists one book file, as the rebuild's repository finds
     * it; the parser's stand-in reads nothing out of it.
     */
    @Test(timeout = 60000)
    fun theDatabaseRebuildReportsTheBooksDoneOfAllItFound() {
        StartDatabase.await()
        // One book file is written into LISMO/book under the app's files folder; its contents are
        // not parsed.
        val book = File(context.filesDir, "LISMO/book/A0000000000000000001.mnh").apply { parentFile!!.mkdirs(); writeText("mnh") }
        // Only cleanupAndGetFileList gives the rebuild something: the one file, for a path that
        // ends in /LISMO/book/. Every other member does nothing or returns null.
        val bookFolder = object : CacheCleaner {
            override fun deleteThumbnailCache() = Completable.complete()
            override fun cleanupDb(items: List<AId>) = Unit
            override fun cancel(command: Boolean) = Unit
            override val isCancel = false
            override fun cleanupAndGetFileList(path: String) = if (path.endsWith("/LISMO/book/")) listOf(book) else listOf()
            override fun loadEntityToDb(fileName: String): Dao? = null
            override fun loadEntityToDb(parseData: ParseData): Dao? = null
        }
        // The callback runs on another thread. The list is read only after the latch, and
        // countDown before await returns makes the appended pairs visible to the test thread.
        val progress = mutableListOf<Pair<Int, Int>>()
        val finished = CountDownLatch(1)
        val firebaseParam = FirebaseEventParameterRepositoryImpl(null)
        // SyncMnhCommonRepositoryImpl is passed as an object, not constructed.
        SyncMnhAndDbUseCase(context, bookFolder, SyncShelfListUseCase(firebaseParam), firebaseParam, SyncMnhCommonRepositoryImpl)
            .execRepairDb(object : SyncMnhAndDbUseCase.RepairCallback {
                override fun onProgress(current: Int, total: Int) {
                    progress.add(current to total)
                }

                override fun onComplete(success: Boolean, message: String, isCancel: Boolean, throwable: Throwable?) {
                    finished.countDown()
                }
            }, isRebuild = true)

        // The rebuild must report completion within 30 seconds, whether or not it succeeds.
        assertTrue(finished.await(30, TimeUnit.SECONDS))
        // With one book found, the reports must be exactly these four pairs of books done and
        // total, in this order.
        assertEquals(listOf(0 to 0, 0 to 1, 0 to 1, 1 to 1), progress)
    }
}
