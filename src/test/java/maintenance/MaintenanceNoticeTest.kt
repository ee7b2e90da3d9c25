/*
 * Stores a session id that BookstoreServer issued for the member reader, opens the settings, and
 * only then puts the server into maintenance by setting a message on its store. The After method
 * clears that message. The test touches a settings button and takes the first DialogComponent that
 * was not already present before the touch. It collects every TextView text in that dialog's
 * window and waits until one of them mentions maintenance. On timeout the AssertionError is
 * rethrown with the texts last seen.
 */
package maintenance

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * Maintenance notice: while the server answers that it is under maintenance, a setting
 * that the server stores shows the maintenance notice.
 */
@RunWith(RobolectricTestRunner::class)
class MaintenanceNoticeTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    @After
    fun endMaintenance() {
        // Resetting the message keeps a later test in the same JVM from meeting maintenance.
        BookstoreServer.store.maintenanceMessage = null
    }

    /**
     * Walks the view tree depth-first, taking a view's own text before its children's texts in
     * child order.
     */
    private fun texts(view: View): List<String> =
        (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    @Test(timeout = 60000)
    fun aSettingChangedDuringMaintenanceShowsTheNotice() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val settings = SettingScreens.openSettings(SettingScreens.openShelf())
        // This is set after the shelf and the settings have opened, so those screens load normally
        // and only the touch below meets maintenance.
        BookstoreServer.store.maintenanceMessage = "Back at 6:00"

        val manager = settings.requireActivity().supportFragmentManager
        // The dialogs already present are recorded, so the search below looks only at one opened
        // by the touch.
        val before = SettingScreens.all(manager).filterIsInstance<DialogComponent>()
        assertTrue(AppFlow.touch(SettingScreens.scrollTo(settings, R.id.store_notify_button)))
        var shown = emptyList<String>()
        try {
            SettingScreens.await("the maintenance notice") {
                SettingScreens.all(manager).filterIsInstance<DialogComponent>().firstOrNull { it !in before }
                    ?.dialog?.window?.decorView?.let { shown = texts(it) }
                // The block yields null until a text contains maintenance, ignoring case.
                shown.firstOrNull { it.contains("maintenance", ignoreCase = true) }
            }
        } catch (e: AssertionError) {
            throw AssertionError("shown: $shown", e)
        }
    }
}
