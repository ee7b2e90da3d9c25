/*
 * Supplies one page per InfoType to a ViewPager2. Each page is a NotificationContainerFragment
 * created with the shared InfoListView listener and remembered by its position, so that callers
 * can later reach the content shown in a page or close it.
 */
package app.infolist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.model.InfoType
import com.lanretix.android.lismobookstore.scene.info.InfoListPresenter
import com.lanretix.android.lismobookstore.scene.info.InfoListPresenter.InfoListView

class InfoListPagerAdapter(
    private val presenter: InfoListPresenter,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val listener: InfoListView
) : FragmentStateAdapter(
    fragmentManager,
    lifecycle
) {

    /**
     * Maps each position to its container and is filled by createFragment. When the map is still
     * empty, fragmentList and getFragmentAt fill it from the presenter instead.
     */
    private var fragments: MutableMap<Int, NotificationContainerFragment> = mutableMapOf()
    val fragmentList: List<NotificationContainerFragment>
        get() {
            if (fragments.isEmpty()) {
                fragments = presenter.collectTabFragments()
            }
            return fragments.values.toList()
        }

    override fun createFragment(position: Int): Fragment = NotificationContainerFragment.create(
        InfoType.fromPosition(position),
        listener
    ).also {
        fragments[position] = it
    }

    /**
     * Returns the content currently shown inside the container at this position. It returns null
     * when no container is stored for that index or when the container is not added.
     */
    fun getFragmentAt(index: Int): Fragment? {
        if (fragments.isEmpty()) {
            fragments = presenter.collectTabFragments()
        }
        return fragments[index]?.getContentFragment()
    }

    /**
     * There is one page per InfoType constant, so positions run from 0 to the number of constants
     * minus one.
     */
    override fun getItemCount(): Int = InfoType.values().size

    fun closeItemAt(index: Int) {
        fragments[index]?.closeContent()
    }

}
