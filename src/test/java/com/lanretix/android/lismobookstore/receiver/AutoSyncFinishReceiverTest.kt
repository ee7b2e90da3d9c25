package com.lanretix.android.lismobookstore.receiver

import android.content.Intent
import app.preference.PrefKeys
import app.usecase.SyncShelfListUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens
import standin.server.BookstoreServer

/**
 * Auto sync (job 2): when a sync ends while the shelf list is open, the list shows the shelf the
 * sync brought from the server.
 */
@RunWith(RobolectricTestRunner::class)
class AutoSyncFinishReceiverTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    @Test(timeout = 60000)
    fun theEndOfTheSyncShowsTheSyncedShelf() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val shelf = SettingScreens.openShelf()
        val shelves = SettingScreens.await("the shelf list") { ShelfScreens.find<ShelfListFragment>(shelf) }
        fun rows() = ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler))
        SettingScreens.await("the shelf rows") { rows().takeIf { "All titles" in it } }

        val sync = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        SettingScreens.await("the start's sync") { (!sync.isSyncing()).takeIf { it } }
        sync.sync(SyncShelfListUseCase.SyncMode.MANUAL, SyncShelfListUseCase.SyncTarget.TITLE)
            .subscribeOn(Schedulers.io()).blockingAwait()
        SettingScreens.idle()
        assertFalse(rows().toString(), "お気に入り" in rows())

        // Android hands the receiver the shelf that registered it (Robolectric its own context).
        val finished = Intent("ACTION_AUTO_SYNC_FINISHED")
        shadowOf(shelf.application).registeredReceivers.single { it.intentFilter.hasAction(finished.action) }
            .broadcastReceiver.onReceive(shelf, finished)
        SettingScreens.await("the synced shelf") { rows().takeIf { "お気に入り" in it } }
    }
}
