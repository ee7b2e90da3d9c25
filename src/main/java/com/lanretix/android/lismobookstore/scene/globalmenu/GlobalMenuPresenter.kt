/*
 * Drives the global menu tabs of a ShelfActivity. Tab callbacks from GlobalMenuView show the
 * matching screen, store the chosen position through GlobalMenuUseCase and send an analytics
 * event. onCreate fills the menu-info map, then either picks the start tab from the stored
 * position or restores the tab and last info from the Bundle that onSaveInstanceState wrote. Root
 * fragments registered before onCreate wait in pendingRootFragments and are attached to the
 * matching info once the map exists.
 */
package com.lanretix.android.lismobookstore.scene.globalmenu

import android.os.Build
import android.os.Bundle
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.TimelineFragment
import app.fragment.progress.RootFragment
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.GlobalMenuUseCase
import app.usecase.MonitorPerformanceUseCase
import shelf.list.ShelfListFragment

class GlobalMenuPresenter(
        private val view: ShelfActivity,
        private val globalMenuUseCase: GlobalMenuUseCase,
        private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
        private val analyticsEventUseCase: AnalyticsEventUseCase,
) : GlobalMenuView.GlobalMenuListener {

    companion object {

    }

    /**
     * Holds one entry per type once putDefaultMenus has run. getMenuInfos returns this mutable map
     * itself, not a copy.
     */
    private val menuInfos = mutableMapOf<GlobalMenuType, GlobalMenuInfo>()

    /**
     * Only set from saved state here. As an unparceled copy it is a different object from the map
     * entry it equals, so the registration loops copy the fragment onto it separately.
     */
    private var lastInfo: GlobalMenuInfo? = null

    /** Root fragments registered before the menu infos exist, keyed by class name */
    private val pendingRootFragments = mutableMapOf<String, RootFragment>()

    override fun onHomeSelected() {
        view.showHomeMenu()
        globalMenuUseCase.setGlobalMenuPosition(GlobalMenuType.Home)
        trackTab(GlobalMenuType.Home)
    }

    override fun onShelfSelected() {
        view.showShelfMenu()
        globalMenuUseCase.setGlobalMenuPosition(GlobalMenuType.Shelf)
        trackTab(GlobalMenuType.Shelf)
    }

    /**
     * Unlike the per-type handlers, this one does not store the menu position.
     */
    override fun onMenuSelected(type: GlobalMenuType) {
        view.openGlobalMenu(type)
        trackTab(type)
    }

    override fun onTimelineSelected() {
        view.showTimelineMenu()
        globalMenuUseCase.setGlobalMenuPosition(GlobalMenuType.Timeline)
        trackTab(GlobalMenuType.Timeline)
    }

    override fun onSettingSelected() {
        view.showSettingMenu()
        globalMenuUseCase.setGlobalMenuPosition(GlobalMenuType.Setting)
        trackTab(GlobalMenuType.Setting)
    }

    /**
     * Types without a listed event send nothing.
     */
    private fun trackTab(type: GlobalMenuType) {
        when (type) {
            GlobalMenuType.Home ->
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.GLOBAL_MENU_TAB_RECOMMEND)
            GlobalMenuType.Shelf ->
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.GLOBAL_MENU_TAB_SHELF)
            GlobalMenuType.Timeline ->
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.GLOBAL_MENU_TAB_TIMELINE)
            GlobalMenuType.Setting ->
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.GLOBAL_MENU_TAB_SETTING)
            else -> Unit
        }
    }

    fun getMenuInfos() = menuInfos

    fun getLastInfo() = lastInfo

    /**
     * Maps each type to a fragment class name; registerRootFragment matches fragments against
     * these names.
     */
    private fun putDefaultMenus() {
        menuInfos[GlobalMenuType.Home] = GlobalMenuInfo(
                GlobalMenuType.Home,
                ButtonHandlingFragment::class.java.name
        )
        menuInfos[GlobalMenuType.Shelf] = GlobalMenuInfo(
                GlobalMenuType.Shelf,
                ShelfListFragment::class.java.name
        )
        menuInfos[GlobalMenuType.Timeline] = GlobalMenuInfo(
                GlobalMenuType.Timeline,
                TimelineFragment::class.java.name
        )
        menuInfos[GlobalMenuType.Setting] = GlobalMenuInfo(
                GlobalMenuType.Setting,
                SettingFragment::class.java.name,
        )
    }

    /**
     * Remove then put leaves a fresh info whose rootFragment is null, dropping any cached
     * fragment. Any type other than the four listed throws.
     */
    fun replaceMenuInfo(menuType: GlobalMenuType) {
        menuInfos.remove(menuType)
        menuInfos[menuType] = GlobalMenuInfo(
                menuType,
                when (menuType) {
                    GlobalMenuType.Home -> ButtonHandlingFragment::class.java.name
                    GlobalMenuType.Shelf -> ShelfListFragment::class.java.name
                    GlobalMenuType.Timeline -> TimelineFragment::class.java.name
                    GlobalMenuType.Setting -> SettingFragment::class.java.name
                    else -> throw NoWhenBranchMatchedException()
                }
        )
    }

    fun onCreate(savedInstanceState: Bundle?) {
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.GLOBAL_MENU)

        // The map must be filled before the pending-fragment loop below and before
        // registerRootFragment stops queuing.
        putDefaultMenus()

        // Restore using saved state value
        if (savedInstanceState == null) {
            // Storing Shelf here makes the fromPosition lookup below start on Shelf.
            if (globalMenuUseCase.isRenewalFirstLaunch() && globalMenuUseCase.isLogin()) {
                globalMenuUseCase.setGlobalMenuPosition(GlobalMenuType.Shelf)
            }

            val menuType = GlobalMenuType.fromPosition(globalMenuUseCase.getGlobalMenuPosition())
            // The app-start trace is cancelled whenever the start tab is not Home.
            if (menuType != GlobalMenuType.Home) {
                globalMenuUseCase.cancelAppStartTrace()
            }
            when (menuType) {
                GlobalMenuType.Home -> {
                    view.showHomeMenu()
                }
                GlobalMenuType.Shelf -> {
                    view.showShelfMenu()
                }
                GlobalMenuType.Timeline -> {
                    view.showTimelineMenu()
                }
                GlobalMenuType.Setting -> {
                    view.showSettingMenu()
                }
                else -> Unit
            }
            // The screen was already shown by the branch above. The tab listener is only attached
            // further down, so this selection triggers no handler.
            view.findViewById<GlobalMenuView>(R.id.global_menu).selectGlobalMenu = menuType
        } else {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(
                        "KEY_LAST_GLOBAL_MENU_INFO",
                        GlobalMenuInfo::class.java
                )
            } else {
                savedInstanceState.getParcelable<GlobalMenuInfo>("KEY_LAST_GLOBAL_MENU_INFO")
            })?.let { setLastInfo(it) }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(
                        "KEY_SELECT_GLOBAL_MENU",
                        GlobalMenuType::class.java
                )
            } else {
                savedInstanceState.getSerializable("KEY_SELECT_GLOBAL_MENU")
            }?.also {
                // The untyped getSerializable returns a plain Serializable, so the type is checked
                // before use.
                if (it is GlobalMenuType) {
                    view.findViewById<GlobalMenuView>(R.id.global_menu).selectGlobalMenu = it
                }
            }
        }

        // Each pending fragment goes to the first info with the same class name. Names with no
        // match are dropped when the map is cleared.
        if (pendingRootFragments.isNotEmpty()) {
            for ((className, rootFragment) in pendingRootFragments) {
                for ((_, menuInfo) in menuInfos) {
                    if (menuInfo.className == className) {
                        menuInfo.rootFragment = rootFragment
                        if (lastInfo == menuInfo) {
                            lastInfo?.rootFragment = rootFragment
                        }
                        break
                    }
                }
            }
            // Cleared so the same fragments are not applied again on a later onCreate.
            pendingRootFragments.clear()
        }

        // global menu
        view.findViewById<GlobalMenuView>(R.id.global_menu).setOnclickListener(this)

        monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.GLOBAL_MENU)
    }

    fun onSaveInstanceState(outState: Bundle) {
        // The keys must match the ones onCreate reads back. lastInfo may be null here.
        outState.putSerializable("KEY_SELECT_GLOBAL_MENU", view.findViewById<GlobalMenuView>(R.id.global_menu).selectGlobalMenu)
        outState.putParcelable("KEY_LAST_GLOBAL_MENU_INFO", getLastInfo())
    }

    /**
     * Before onCreate fills the map, the fragment is queued by class name, and a later
     * registration for the same name replaces it. After that, the first info whose className
     * matches gets the fragment, and an unknown name is ignored.
     */
    fun registerRootFragment(rootFragment: RootFragment, className: String) {
        if (menuInfos.isEmpty()) {
            pendingRootFragments[className] = rootFragment
            return
        }
        for ((_, menuInfo) in menuInfos) {
            if (menuInfo.className == className) {
                menuInfo.rootFragment = rootFragment
                if (lastInfo == menuInfo) {
                    lastInfo?.rootFragment = rootFragment
                }
                break
            }
        }
    }

    /**
     * Pairs with attachListener. The view keeps one listener object, so detaching and attaching
     * again reuses it.
     */
    fun detachListener() {
        view.findViewById<GlobalMenuView>(R.id.global_menu).removeTabListener()
    }

    fun attachListener() {
        view.findViewById<GlobalMenuView>(R.id.global_menu).setOnclickListener(this)
    }

    /**
     * Stores the position only; the selected tab and shown screen are unchanged.
     */
    fun updateSelection(type: GlobalMenuType) {
        globalMenuUseCase.setGlobalMenuPosition(type)
    }

    private fun setLastInfo(info: GlobalMenuInfo) {
        lastInfo = info
    }

}
