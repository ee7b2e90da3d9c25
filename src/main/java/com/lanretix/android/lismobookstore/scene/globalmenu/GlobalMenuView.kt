/*
 * Presents the global menu as a TabLayout with one tab per GlobalMenuType, labelled from LABELS.
 * selectGlobalMenu converts between the selected tab position and a type. setOnclickListener turns
 * a new selection into the matching per-type GlobalMenuListener call and a reselection into
 * onMenuSelected. The TabLayout listener is built once and kept, so removeTabListener and
 * setOnclickListener can pause and resume callbacks.
 */
package com.lanretix.android.lismobookstore.scene.globalmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.GlobalMenuBinding
import com.google.android.material.tabs.TabLayout

class GlobalMenuView: LinearLayout{

    /**
     * Initialised before the constructor body runs, so the tabs can be added there.
     */
    private val binding = GlobalMenuBinding.inflateInclude(LayoutInflater.from(context), this)

    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    var selectGlobalMenu: GlobalMenuType
        get() {
            val position = binding.tabLayout.selectedTabPosition
            return GlobalMenuType.fromPosition(position)
        }
        set(menuType) {
            // Nothing happens if no tab exists at that position. Selecting a tab fires
            // onTabSelected on any listener already attached.
            binding.tabLayout.getTabAt(menuType.position)?.select()
        }

    /**
     * Tabs are added unselected. LABELS.getValue throws for a type that has no label.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        // One tab per menu, in position order.
        GlobalMenuType.values().forEach { type ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(LABELS.getValue(type)), false)
        }
    }

    fun removeTabListener() {
        tabSelectedListener?.let {
            binding.tabLayout.removeOnTabSelectedListener(tabSelectedListener ?: return)
        }
    }

    /**
     * The listener object is created only on the first call and captures the listener passed then.
     * Later calls re-add that same object even if a different listener is passed.
     */
    fun setOnclickListener(listener: GlobalMenuListener) {
        if (tabSelectedListener == null) {
            tabSelectedListener = object : TabLayout.OnTabSelectedListener {

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // A null tab is treated as position 0.
                    val menu = tab?.position ?: 0
                    listener.onMenuSelected(GlobalMenuType.fromPosition(menu))
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val menu = tab?.position ?: 0
                    when (GlobalMenuType.fromPosition(menu)) {
                        GlobalMenuType.Shelf ->
                            listener.onShelfSelected()
                        GlobalMenuType.Home ->
                            listener.onHomeSelected()
                        GlobalMenuType.Timeline ->
                            listener.onTimelineSelected()
                        GlobalMenuType.Setting ->
                            listener.onSettingSelected()
                        else -> Unit
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            }
        }
        tabSelectedListener?.let {
            binding.tabLayout.addOnTabSelectedListener(it)
        }
    }

    companion object {
        private val LABELS = mapOf(
            GlobalMenuType.Home to com.lanretix.android.lismobookstore.R.string.global_menu_home,
            GlobalMenuType.Shelf to com.lanretix.android.lismobookstore.R.string.global_menu_shelf,
            GlobalMenuType.Timeline to com.lanretix.android.lismobookstore.R.string.global_menu_timeline,
            GlobalMenuType.Setting to com.lanretix.android.lismobookstore.R.string.global_menu_setting,
        )
    }

    interface GlobalMenuListener {
        fun onMenuSelected(type: GlobalMenuType)
        fun onHomeSelected()
        fun onShelfSelected()
        fun onTimelineSelected()
        fun onSettingSelected()
    }
}
