/*
 * Supplies a ViewPager2 with one WishItemListSubFragment per page, taking the page count from the
 * presenter. It keeps a map from position to fragment so callers can reach a page's fragment or
 * its wish item count.
 */
package com.lanretix.android.lismobookstore.scene.wishitem.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.wishlist.WishItemPagerSource

class WishItemListPagerAdapter(
    val presenter: WishItemPagerSource,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * createFragment fills this map, and getFragmentAt replaces it with the presenter's map when
     * its size stops matching itemCount.
     */
    private var fragments = mutableMapOf<Int, WishItemListSubFragment>()

    override fun getItemCount(): Int = presenter.getCount()

    override fun createFragment(position: Int): Fragment {
        return WishItemListSubFragment.create().also { fragments[position] = it }
    }

    fun getFragmentAt(position: Int): Fragment? {
        // The map is rebuilt from presenter.getFragments() before the lookup whenever its size
        // differs from itemCount.
        if (fragments.size != itemCount) {
            fragments = presenter.getFragments()
        }
        return if (fragments.size < position) null else fragments[position]
    }

    fun getItemCountAt(position: Int?): Int {
        // Returns 0 when no fragment is recorded for the position, and also when the position is
        // null.
        return fragments[position]?.getWishItemCount() ?: 0
    }
}
