package shelf.list

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.preference.PrefKeys
import app.repository.FrameObserver
import app.usecase.SyncShelfListUseCase
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.server.BookstoreServer
import java.util.concurrent.TimeUnit

/**
 * The shelf side as the reader "reader" of the stand-in server sees it: signed in, the shelf
 * synced from the server by the app's own sync (as the start's auto sync does), then the shelf
 * screen opened on its shelf tab.
 */
internal object ShelfScreens {

    fun openSyncedShelf(): ShelfActivity {
        BookstoreServer.start()
        val info = ApplicationProvider.getApplicationContext<android.app.Application>().applicationInfo
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = System.getProperty("java.library.path").split(java.io.File.pathSeparator).first()
        }
        // As on a user's phone, shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The title list's frame-rate probe asks for the next frame in each frame, which keeps
        // Robolectric's Choreographer from ever going idle: here its frames come every 16 ms of
        // the main looper's clock.
        FpsRepositoryImpl.init(object : FrameObserver.FrameCallbackPoster {
            override fun postFrameCallback(callback: Choreographer.FrameCallback) {
                Handler(Looper.getMainLooper()).postDelayed({ callback.doFrame(SystemClock.uptimeMillis() * 1_000_000) }, 16)
            }
        })
        // The Application's Dao of this test, not the one an earlier test left in the static field.
        StartDatabase.await(30_000)
        var synced = false
        val syncUseCase = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        syncUseCase.sync(SyncShelfListUseCase.SyncMode.MANUAL, SyncShelfListUseCase.SyncTarget.TITLE_AND_ITEM)
            .subscribeOn(Schedulers.io()).subscribe({ synced = true }, { synced = true })
        await("the shelf sync", 60) { synced.takeIf { it } }
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        val shelves = await("the shelf list") { find<ShelfListFragment>(activity) }
        await("the shelf rows") { texts(list(shelves, com.lanretix.android.lismobookstore.R.id.view_recycler)).takeIf { "All titles" in it } }
        // As a user waits for the start-up sync to end before using the shelf: its first-start sync
        // writes the server's shelves over the ones synced above, and an edit made meanwhile would be
        // written over.
        awaitStartSync()
        return activity
    }

    /** Waits for the start flow, which runs on RxJava's threads, to end: no sync and no work left. */
    /** The end of a shelf sync reaches the receiver registered on [shelf] with the activity, as a phone hands it. */
    fun finishSync(shelf: Activity) {
        val finished = Intent("ACTION_AUTO_SYNC_FINISHED")
        shadowOf(shelf.application).registeredReceivers.single { it.intentFilter.hasAction(finished.action) }
            .broadcastReceiver.onReceive(shelf, finished)
    }

    fun awaitStartSync() {
        val syncUseCase = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        var quiet = 0
        await("the start-up sync", 60) {
            quiet = if (syncUseCase.isSyncing() || AppFlow.busyThreads().isNotEmpty()) 0 else quiet + 1
            (quiet >= 5).takeIf { it }
        }
    }

    fun <T : Any> onIo(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    /** Runs the main looper until [value] gives something, for [seconds] at most. */
    fun <T> await(what: String, seconds: Int = 15, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; last texts seen: $lastSeen")
    }

    inline fun <reified T : Fragment> find(activity: FragmentActivity): T? = findIn(activity.supportFragmentManager, T::class.java)

    fun <T : Fragment> findIn(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it) && it.isAdded && !it.isHidden) type.cast(it) else findIn(it.childFragmentManager, type)
    }

    /** The list of [fragment], laid out tall enough for all its rows (Robolectric's window is small). */
    fun list(fragment: Fragment, id: Int): RecyclerView = laidOut(fragment.requireView().findViewById(id))

    fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    /** What the last call of [texts] found, for the message of a wait that timed out. */
    private var lastSeen: List<String>? = null

    /** The visible texts under [view], in screen order. */
    fun texts(view: View): List<String> = textsOf(view).also { lastSeen = it }

    private fun textsOf(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Taps the row showing [text] as a finger does: the coach marks over its screen are closed by
     * their Close, the window lays the screen out as it shows it (a list laid out tall by [list]
     * takes its size on the screen again) and the row is scrolled into view, and a touch on the
     * text reaches the row around it.
     */
    fun tap(root: View, text: String) {
        val found = findText(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        val list = generateSequence(found.parent as? View) { it.parent as? View }.firstOrNull { it is RecyclerView } as RecyclerView?
        val position = list?.let { l -> generateSequence(found) { it.parent as? View }.firstOrNull { it.parent === l }?.let { l.getChildAdapterPosition(it) } }
        val content = root.rootView.findViewById<ViewGroup?>(android.R.id.content)
        repeat(3) {
            content?.children?.filterIsInstance<CoachMarkView>()?.toList()?.forEach { mark ->
                AppFlow.touch(await("the coach mark laid out") { mark.findViewById<View>(R.id.coach_mark_close_button).takeIf { it.isLaidOut && it.width > 0 } })
            }
        }
        SettingScreens.laidOut(root)
        if (list != null && position != null && position != RecyclerView.NO_POSITION) {
            list.scrollToPosition(position)
            AppFlow.waitUntil(5) { !root.rootView.isLayoutRequested }
        }
        val view = await("\"$text\" on the screen") { findText(root, text)?.takeIf { it.isLaidOut } }
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        AppFlow.waitUntil(5) { !root.rootView.isLayoutRequested }
        if (!AppFlow.touch(view)) throw AssertionError("\"$text\" lies outside the window")
    }

    /**
     * Clicks the row showing [text] without a touch: the nearest view around it that takes clicks.
     * Only for the title filter panel, which the test opens without its slide (Robolectric runs no
     * drawer animation): a touch on its rows reaches none of them there.
     */
    fun click(root: View, text: String) {
        var view: View? = findText(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        (view ?: throw AssertionError("\"$text\" takes no taps")).performClick()
    }

    /** Touches the view showing [text] as a finger does (AppFlow.touch), once it is laid out. */
    fun touch(root: View, text: String) {
        AppFlow.touch(await("\"$text\" laid out") { findText(root, text)?.takeIf { it.isLaidOut } })
    }

    private fun findText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
