package com.lanretix.android.lismobookstore.fragment

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.settingdetail.SettingDetailFragment
import app.usecase.DisplayPageDisplayModeUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * Settings (job 12): a signed-in member changes a setting on each settings screen; the change is
 * read back where the app reads it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private lateinit var settings: SettingFragment

    @Before
    fun openSettings() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        settings = SettingScreens.openSettings(SettingScreens.openShelf())
    }

    private fun <T : View> row(id: Int): T = settings.requireView().findViewById(id)

    @Test(timeout = 60000)
    fun autoSyncSwitchOfTheShelfRowIsStored() {
        val switch = row<CompoundButton>(R.id.sync_button)
        val before = PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE)
        assertEquals(before, switch.isChecked)
        switch.performClick()
        assertEquals(!before, PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))
    }

    @Test(timeout = 60000)
    fun networkScreenStoresWifiOnlyDownload() {
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD))
        row<View>(R.id.use_network_layout).performClick()
        val network = SettingScreens.await("the network screen") {
            SettingScreens.find<SettingNetworkFragment>(settings.requireActivity().supportFragmentManager)?.view
        }
        val list = network.findViewById<RecyclerView>(R.id.recycler_view)
        SettingScreens.layOut(list)
        // The second row is "Wi-Fi only".
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.radio_button).performClick()
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD))
    }

    @Test(timeout = 60000)
    fun settingDetailStoresTheViewerMode() {
        row<View>(R.id.show_detail_button).performClick()
        val detail = SettingScreens.await("the setting detail") {
            SettingScreens.find<SettingDetailFragment>(settings.childFragmentManager)?.view
        }
        detail.findViewById<View>(R.id.low_radio).performClick()
        assertFalse(DisplayPageDisplayModeUseCase(PreferenceRepositoryImpl).isPageDisplayMode())
        detail.findViewById<View>(R.id.normal_radio).performClick()
        assertTrue(DisplayPageDisplayModeUseCase(PreferenceRepositoryImpl).isPageDisplayMode())
    }
}
