/*
 * Feeds the recommend tabs of a ViewPager2: the page count comes from the presenter's
 * categoryCount and each page is a new WellaLioInfoFragment. Fragments made here are remembered by
 * position for getFragmentAt, which swaps in the presenter's own map whenever the two counts
 * differ.
 */
package com.lanretix.android.lismobookstore.scene.wellaLio.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.recommend2.RecommendTabPresenter

class WellaLioPagerAdapter(private val presenter: RecommendTabPresenter,
                                    fragmentManager: FragmentManager,
                                    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return presenter.categoryCount
    }

    private var fragmentsByPosition: MutableMap<Int, WellaLioInfoFragment> = mutableMapOf()


    override fun createFragment(position: Int): Fragment {
        val fragment = WellaLioInfoFragment.create()
        // A page created again replaces the old entry at its position.
        fragmentsByPosition[position] = fragment
        return fragment
    }

    fun getFragmentAt(position: Int): Fragment? {
        if (fragmentsByPosition.size != itemCount) {
            // For example, with 4 categories but only 2 pages created so far, the presenter's map
            // takes over.
            fragmentsByPosition = presenter.getRecommendFragmentsByTab().toMutableMap()
        }
        if (fragmentsByPosition.size < position) return null
        return fragmentsByPosition[position]
    }
}
