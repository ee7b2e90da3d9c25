package com.lanretix.android.lismobookstore.fragment

import android.app.Activity
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuView
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.util.concurrent.TimeUnit

/**
 * Opens the shelf screen as the app does and moves to its settings tab; the account and settings
 * tests start there.
 */
internal object SettingScreens {

    fun openShelf(): ShelfActivity {
        // Android gives every app the folder of its native libraries; Robolectric leaves it null.
        val info = ApplicationProvider.getApplicationContext<android.app.Application>().applicationInfo
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = System.getProperty("java.library.path").split(java.io.File.pathSeparator).first()
        }
        // As on a user's phone, shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // This test's Dao, and the API's shared clients built anew for this class's server.
        StartDatabase.await()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * The screens measure their frame rate with a frame callback that reposts itself while a
     * measure is open (FpsRepositoryImpl), which keeps Robolectric's looper busy for ever when
     * frames run free: during the test frames come only as the looper's clock moves. At the end
     * the screens the test opened close and their work ends (AppFlow.close).
     */
    fun framesFollowTheClock(): TestRule = object : ExternalResource() {
        override fun before() = ShadowChoreographer.setPaused(true)
        override fun after() {
            AppFlow.close()
            ShadowChoreographer.setPaused(false)
        }
    }

    fun openSettings(activity: ShelfActivity): SettingFragment {
        activity.showSettingMenu()
        idle()
        val settings = find<SettingFragment>(activity.supportFragmentManager)!!
        layOut(settings.requireView().findViewById(R.id.recycler_view))
        return settings
    }

    /** Robolectric lays out only the first row of a list in a small window: give it room for all. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
    }

    /** Lets the window lay [screen] out anew as it shows it (after [layOut], or a screen just shown). */
    fun laidOut(screen: View): View {
        fun request(view: View) {
            view.requestLayout()
            (view as? ViewGroup)?.children?.forEach(::request)
        }
        request(screen)
        AppFlow.waitUntil(5) { !screen.rootView.isLayoutRequested }
        return screen
    }

    /** Closes the coach marks over the screen and lays the settings out in their window and scrolls, as a user does, until the row holding [id] is in view. */
    fun scrollTo(settings: SettingFragment, id: Int): View {
        closeCoachMarks(settings.requireActivity())
        val view = laidOut(settings.requireView()).findViewById<View>(id)
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        idle()
        return view
    }

    /** Closes the coach marks laid over [activity] as a finger does, by a touch on their Close (closing one may bring up the next). */
    fun closeCoachMarks(activity: Activity) = repeat(3) {
        activity.findViewById<ViewGroup>(android.R.id.content).children.filterIsInstance<CoachMarkView>().toList()
            .forEach { AppFlow.touch(it.findViewById(R.id.coach_mark_close_button)) }
    }

    /** Touches the tab [label] of the bar as a finger does, once the coach marks over it are closed. */
    fun touchTab(activity: ShelfActivity, label: String) {
        closeCoachMarks(activity)
        val tabs = activity.findViewById<GlobalMenuView>(R.id.global_menu).findViewById<TabLayout>(R.id.tab_layout)
        assertTrue(label, AppFlow.touch((0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == label }.view))
    }

    /**
     * Runs [action], by which the app makes [activity] anew (a night mode change recreates it), and
     * returns the new screen (the one that keeps its view models) once it is resumed. Robolectric
     * shows the new screen only after its window's first layout pass, which a frame brings: with
     * frames following the clock, the clock moves one frame when a screen is made anew, as a phone's
     * display draws it (an asynchronous message, which the pending layout's barrier lets through).
     */
    fun remade(activity: ShelfActivity, action: () -> Unit): ShelfActivity {
        val models = activity.viewModelStore
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val frame = ActivityLifecycleCallback { _, stage ->
            if (stage == Stage.RESUMED) Handler.createAsync(Looper.getMainLooper()).post { ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay()) }
        }
        monitor.addLifecycleCallback(frame)
        try {
            action()
            return await("the screen made anew") {
                monitor.getActivitiesInStage(Stage.RESUMED).firstOrNull { it !== activity && (it as? ShelfActivity)?.viewModelStore === models } as? ShelfActivity
            }
        } finally {
            monitor.removeLifecycleCallback(frame)
        }
    }

    fun idle() = ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

    inline fun <reified T : Fragment> find(manager: FragmentManager): T? = all(manager).firstNotNullOfOrNull { it as? T }

    /** The fragments of [manager] and of their children. */
    fun all(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Runs the main looper until [value] gives something, for 10 s at most. */
    fun <T> await(what: String, value: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
