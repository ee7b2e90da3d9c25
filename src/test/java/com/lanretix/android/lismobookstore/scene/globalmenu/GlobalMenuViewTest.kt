/*
 * Builds a GlobalMenuView under Robolectric and records each listener callback as a string, so the
 * test can check both which callbacks fire and their order. It checks that the tab count matches
 * the number of GlobalMenuType values. It then sets selectGlobalMenu to the same menu twice and
 * expects the per-menu callback first and onMenuSelected second.
 */
package com.lanretix.android.lismobookstore.scene.globalmenu

import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The global menu at the bottom of the shelf screen: one tab per menu, and picking a tab tells
 * the screen which menu to show.
 */
@RunWith(RobolectricTestRunner::class)
class GlobalMenuViewTest {

    @Test
    fun pickingATabReportsItsMenu() {
        // The application context alone is not sure to carry the AppCompat or Material theme that
        // Material's TabLayout requires when it is inflated, so the context is wrapped in the app
        // theme.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val menu = GlobalMenuView(context, Robolectric.buildAttributeSet().build())
        // Each callback appends in the order it arrives, so the final equality checks both which
        // callbacks fired and their order.
        val picked = mutableListOf<String>()
        menu.setOnclickListener(object : GlobalMenuView.GlobalMenuListener {
            // The "again" prefix tells this generic callback apart from the per-menu ones.
            override fun onMenuSelected(type: GlobalMenuType) { picked += "again $type" }
            override fun onHomeSelected() { picked += "Home" }
            override fun onShelfSelected() { picked += "Shelf" }
            override fun onTimelineSelected() { picked += "Timeline" }
            override fun onSettingSelected() { picked += "Setting" }
        })

        val tabs = menu.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(GlobalMenuType.values().size, tabs.tabCount)

        menu.selectGlobalMenu = GlobalMenuType.Timeline
        assertEquals(GlobalMenuType.Timeline, menu.selectGlobalMenu)
        // Setting the same menu again is expected to produce "again Timeline" through
        // onMenuSelected, not a second "Timeline".
        menu.selectGlobalMenu = GlobalMenuType.Timeline

        assertEquals(listOf("Timeline", "again Timeline"), picked)
    }
}
