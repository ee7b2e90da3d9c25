/*
 * Feeds a ViewPager2 one NextVolumeItemInfoFragment per presenter category and records each
 * created fragment by position. getItemCount asks the presenter each time. getFragmentAt replaces
 * the cache with the presenter's fragment map whenever the cached count differs from it.
 */
package com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.nextvolume.NextVolumeItemPresenter

class NextVolumeAdapter(
    private val presenter: NextVolumeItemPresenter,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private var fragments = mutableMapOf<Int, NextVolumeItemInfoFragment>()

    override fun createFragment(position: Int): Fragment {
        val nextVolumeItemInfoFragment =
            NextVolumeItemInfoFragment.createInstance()
        fragments[position] = nextVolumeItemInfoFragment
        return nextVolumeItemInfoFragment
    }

    override fun getItemCount(): Int {
        return presenter.getCategoryCount()
    }

    fun getFragmentAt(position: Int): Fragment? {
        if (fragments.size != itemCount) {
            fragments = presenter.getVolumeFragments().toMutableMap()
        }
        // Positions beyond the cache size give null, and so does any position with no entry.
        return if (fragments.size < position) null else fragments[position]
    }
}
