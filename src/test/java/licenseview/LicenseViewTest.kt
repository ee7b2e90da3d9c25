/*
 * Opens the shelf and then the settings through SettingScreens, against a BookstoreServer started
 * once for the class. It touches the licence row and waits for the LicenseView fragment's view to
 * appear. Through the WebView's shadow it then checks that the page loaded is the asset HTML
 * bundled with the app.
 */
package licenseview

import android.webkit.WebView
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookstoreServer

/**
 * Licences: the licence row of the settings opens the open-source licence page the app
 * ships.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseViewTest {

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
     * The timeout bounds the waits in SettingScreens, so the test fails instead of hanging when a
     * screen never appears.
     */
    @Test(timeout = 60000)
    fun licenceRowOpensTheOpenSourceLicences() {
        val settings = SettingScreens.openSettings(SettingScreens.openShelf())
        // The row is scrolled into view first, and the touch must report that it was handled.
        assertTrue(AppFlow.touch(SettingScreens.scrollTo(settings, R.id.open_license_layout)))
        val page = SettingScreens.await("the licence page") {
            SettingScreens.find<LicenseView>(settings.requireActivity().supportFragmentManager)?.view
        }
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/license_opensource.html", shadowOf(web).lastLoadedUrl)
    }
}
