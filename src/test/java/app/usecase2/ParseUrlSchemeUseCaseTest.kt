/*
 * Tests that launchAppByScheme clears the stored id of the item last viewed for the addqueue and
 * store links, and leaves it alone for an unrecognised host or a launch with no URL.
 */
package app.usecase2

import android.net.Uri
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.preference.LastSyncPreferenceKeys
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opening the app by URL scheme: a link the app handles (a download request, the store ...) makes
 * the start skip reopening the book last read; any other launch keeps it.
 */
@RunWith(RobolectricTestRunner::class)
class ParseUrlSchemeUseCaseTest {

    private lateinit var useCase: ParseUrlSchemeUseCase

    @Before
    fun setUp() {
        PreferenceRepositoryImpl.init(ApplicationProvider.getApplicationContext())
        useCase = ParseUrlSchemeUseCase(PreferenceRepositoryImpl)
    }

    /**
     * Seeds the id with 42 before each launch so every call starts from the same state. The
     * returned value is what is left once the completable ends: 42 means kept, -1 means cleared.
     */
    private fun launch(uri: String?): Long {
        PreferenceRepositoryImpl.setPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID, 42L)
        // A null uri leaves the Bundle with no extraUrl entry, which is the launch without a link.
        val extras = Bundle().apply { if (uri != null) putParcelable("extraUrl", Uri.parse(uri)) }
        useCase.launchAppByScheme(extras).blockingAwait()
        return PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID)
    }

    @Test
    fun handledSchemeForgetsTheBookLastReadOtherLaunchesKeepIt() {
        assertEquals(-1L, launch("garrano://addqueue?aid=00000000000000000001"))
        assertEquals(-1L, launch("garrano://store?url=https%3A%2F%2Fexample.invalid%2F"))
        assertEquals(42L, launch("garrano://unknown"))
        assertEquals(42L, launch(null))
    }
}
