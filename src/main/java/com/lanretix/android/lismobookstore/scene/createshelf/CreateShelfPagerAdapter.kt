/*
 * Supplies the pages of a ViewPager2 from the Tab enum, so the tab strip and the pager share one
 * order. The page count is the number of Tab values, and createFragment turns a pager position
 * into a Tab through fromPosition before building that tab's fragment.
 */
package com.lanretix.android.lismobookstore.scene.createshelf

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.AutoCreateShelfFragment
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment

/**
 * 本棚作成画面のページ: 新規本棚と、条件からの自動作成。
 */
class CreateShelfPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /** タブの並び。position is the page's index in the pager. */
    enum class Tab(val position: Int) {
        /** 新規本棚 */
        NEW(0),

        /** 自動作成 */
        AUTO(1);

        /**
         * Returns the label for the tab strip, read from string resources through the context
         * passed in.
         */
        fun getTitle(context: Context): String = when (this) {
            NEW -> context.getString(R.string.garrano_create_shelf_tab_new)
            AUTO -> context.getString(R.string.garrano_create_shelf_tab_auto)
        }

        /**
         * Nothing here checks the position, so an unknown one such as 5 or -1 gives NEW, the
         * new-shelf page.
         */
        companion object {
            /** 該当しない位置は新規本棚。 */
            fun fromPosition(position: Int): Tab = values().firstOrNull { it.position == position } ?: NEW
        }
    }

    /**
     * Two pages while Tab holds NEW and AUTO; adding a value adds a page.
     */
    override fun getItemCount(): Int = Tab.values().size

    /**
     * Each call builds a new fragment; FragmentStateAdapter holds and restores the fragments it
     * gets here.
     */
    override fun createFragment(position: Int): Fragment = when (Tab.fromPosition(position)) {
        Tab.NEW -> NewCreateShelfFragment.newInstance()
        Tab.AUTO -> AutoCreateShelfFragment.createInstance()
    }
}
