package scratch

import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.server.BookstoreServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsPicture {
    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    @Test
    fun picture() {
        BookstoreServer.start()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val settings = SettingScreens.openSettings(SettingScreens.openShelf())
        SettingScreens.idle()
        System.err.println("PICTURE " + AppFlow.picture(settings.requireView(), "settings-tab"))
        AppFlow.close()
    }
}
