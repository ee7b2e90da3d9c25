/*
 * Drives the passcode dialog that the settings' shelf-lock button opens, against a BookstoreServer
 * whose store keeps member attributes in memory. Before each test a session id for the member
 * reader goes into preferences, and after each test attribute 12 of that member is removed.
 * openPassCode opens the shelf and the settings, touches the button and waits for the dialog; type
 * touches the key view tagged with each digit. The tests compare the dialog titles, the MD5 hash
 * held on the server and in preferences, and the lock status.
 */
package passcode

import android.widget.TextView
import app.model.LockStatus
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer
import java.security.MessageDigest

/**
 * Passcode from the shelf-lock switch of the settings: a new member replaces the initial
 * code, which the server then keeps; a member with a code opens the shelf with it, not with a
 * wrong one.
 */
@RunWith(RobolectricTestRunner::class)
class PassCodeJobTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    /**
     * Set by openPassCode, and only valid after that call.
     */
    private lateinit var settings: SettingFragment

    @Before
    fun signIn() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
    }

    /** The server keeps the code for the JVM: the next test meets a new member again. */
    @After
    fun forgetTheCode() {
        // Every access to the store in this file holds the store's lock.
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").attributes.remove("12") }
    }

    private fun openPassCode(): PassCodeDialogFragment {
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
        assertTrue(AppFlow.touch(SettingScreens.scrollTo(settings, R.id.shelf_lock_button)))
        return SettingScreens.await("the passcode dialog") {
            SettingScreens.find<PassCodeDialogFragment>(settings.requireActivity().supportFragmentManager)
        }
    }

    /**
     * Produces lowercase hex with two digits per byte, so an MD5 digest gives 32 characters.
     */
    private fun md5(code: String) = MessageDigest.getInstance("MD5").digest(code.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun PassCodeDialogFragment.title() = requireDialog().findViewById<TextView>(R.id.text_view_title).text.toString()

    /**
     * Each character is found through the view tag equal to that digit, and every touch must be
     * handled.
     */
    private fun PassCodeDialogFragment.type(code: String) = code.forEach { digit ->
        assertTrue(AppFlow.touch(requireDialog().window!!.decorView.findViewWithTag(digit.toString())))
    }

    @Test(timeout = 60000)
    fun newMemberReplacesTheInitialCode() {
        val dialog = openPassCode()
        // With no code on the server, the dialog opens on the new-code step.
        SettingScreens.await("the new-code step") { dialog.title().takeIf { it == "Set passcode" } }
        dialog.type("1234")
        // Four digits complete the first entry and move the dialog to the confirm step.
        assertEquals("Confirm new passcode", dialog.title())
        assertEquals("Enter the passcode again to confirm.", dialog.requireDialog().findViewById<TextView>(R.id.text_view_description).text.toString())
        dialog.type("1234")

        // A matching second entry unlocks the shelf.
        SettingScreens.await("the unlock") { LockStatusRepositoryImpl.getLockStatus().takeIf { it == LockStatus.Unlock } }
        val hash = md5("1234")
        // The server keeps the code as a JSON object holding the hex hash.
        assertEquals("{\"hash\":\"$hash\"}", synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").attributes["12"] })
        // The same hash is stored locally in preferences.
        assertEquals(hash, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD))
    }

    @Test(timeout = 60000)
    fun onlyTheMembersCodeOpensTheShelf() {
        val hash = md5("2580")
        // The code is stored before the dialog opens, so the dialog meets a member who already has
        // one.
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").attributes["12"] = "{\"hash\":\"$hash\"}" }
        val dialog = openPassCode()
        // The fetched hash in preferences shows that the dialog has read the server's code.
        SettingScreens.await("the fetched code") { PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD)?.takeIf { it == hash } }
        SettingScreens.idle()
        assertEquals("Unlock", dialog.title())
        dialog.type("1111")
        // The dialog shakes and takes keys again when the shake is over.
        val icons = dialog.requireDialog().findViewById<android.view.View>(R.id.icon_area)
        var shook = false
        // shook latches once the icons have moved, and the block yields true only when they are
        // back at 0 after moving, which is when the shake has ended.
        SettingScreens.await("the shake") { shook = shook || icons.translationX != 0f; (shook && icons.translationX == 0f).takeIf { it } }
        SettingScreens.idle()
        // The wrong code leaves the shelf locked.
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())

        // The member's code now unlocks the shelf.
        dialog.type("2580")
        SettingScreens.await("the unlock") { LockStatusRepositoryImpl.getLockStatus().takeIf { it == LockStatus.Unlock } }
    }
}
