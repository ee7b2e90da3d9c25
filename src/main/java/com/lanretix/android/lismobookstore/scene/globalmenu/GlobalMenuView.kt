package com.lanretix.android.lismobookstore.scene.globalmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.binding.GlobalMenuBinding
import com.google.android.material.tabs.TabLayout

class GlobalMenuView: LinearLayout{

    private val binding = GlobalMenuBinding.inflate(LayoutInflater.from(context), this)

    private var tabSelectedListener: TabLayout.d_2 ?= null

    var selectGlobalMenu: GlobalMenuType
        get() {
            val position = binding.tabLayout.selectedTabPosition
            return GlobalMenuType.fromPosition(position)
        }
        set(menuType) {
            binding.tabLayout.B(menuType.position)?.m()
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun removeTabListener() {
        tabSelectedListener?.let {
            binding.tabLayout.I(tabSelectedListener ?: return)
        }
    }

    fun setOnclickListener(listener: GlobalMenuListener) {
        if (tabSelectedListener == null) {
            tabSelectedListener = object : TabLayout.d_2 {

                override fun c(p0: TabLayout.g_2?) {
                    val menu = p0?.g() ?: 0
                    listener.onMenuSelected(GlobalMenuType.fromPosition(menu))
                }

                override fun a(p0: TabLayout.g_2?) {
                    val menu = p0?.g() ?: 0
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

                override fun b(p0: TabLayout.g_2?) = Unit
            }
        }
        tabSelectedListener?.let {
            binding.tabLayout.g(it)
        }
    }

    interface GlobalMenuListener {
        fun onMenuSelected(type: GlobalMenuType)
        fun onHomeSelected()
        fun onShelfSelected()
        fun onTimelineSelected()
        fun onSettingSelected()
    }
}
