package com.lanretix.android.lismobookstore

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.RecommendFragment
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.server.BookstoreServer
import java.util.concurrent.TimeUnit

/**
 * What the store's job tests share: the stand-in server, frames that come with the clock
 * (AppFlow.prepare), a wait for what the loads on RxJava's io threads show, and the texts a screen shows.
 */
abstract class StoreScreens {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // A fresh seeded store for each class: the server outlives the classes that change it.
            BookstoreServer.stop()
            BookstoreServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = BookstoreServer.stop()
    }

    @Before
    fun framesFollowTheClock() {
        AppFlow.prepare()
        // This test's Dao, and the API's shared clients built anew for this class's server.
        StartDatabase.await()
    }

    /** Closes the screens the test opened and lets their work end (AppFlow.close), then frames run free. */
    @After
    fun framesRunFree() {
        AppFlow.close()
        ShadowChoreographer.setPaused(false)
    }

    /** Runs the main thread's tasks and the next frame (layout). */
    protected fun idle() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    protected fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
    }

    /** The texts of the visible text views under [view]. */
    protected fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** [view] and all the views under it. */
    protected fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The view laid out tall enough for all of its rows. */
    protected fun <T : View> laidOut(view: T): T = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }

    /** Closes the coach marks laid over [activity] as a finger does, by a touch on their Close. */
    protected fun closeCoachMarks(activity: Activity) {
        // Closing one may bring up the next.
        repeat(10) {
            val shown = views(activity.window.decorView).filterIsInstance<CoachMarkView>().ifEmpty { return }
            shown.forEach { AppFlow.touch(it.findViewById(R.id.coach_mark_close_button)) }
            idle()
        }
    }

    /** The shelf screen started and turned to the store's home tab, and the home's recommendations. */
    protected fun openHome(): Pair<ShelfActivity, RecommendFragment> {
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        activity.showHomeMenu()
        idle()
        val home = activity.currentFragment as ButtonHandlingFragment
        return activity to home.childFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
    }

    /** Signs "reader" in; called before the shelf screen starts, the app's start runs for the member. */
    protected fun signIn() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The member's user id, as CoreTokenUseCase keeps it: the recommend frames leave out what the member holds.
        val userId = BookstoreServer.store.let { synchronized(it) { it.member("reader").userId } }
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_USER_ID, userId.toString().padStart(10, '0'))
    }
}

