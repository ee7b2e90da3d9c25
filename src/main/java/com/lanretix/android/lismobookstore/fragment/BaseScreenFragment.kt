package com.lanretix.android.lismobookstore.fragment

import android.os.Bundle

/**
 * BaseFragment for the screens that hold pages of their own (tabs, a pager). The page name and
 * screen id come from getScreenName and getScreenId; the hooks below are no-ops that a screen
 * overrides for what it shows.
 */
abstract class BaseScreenFragment : BaseFragment() {

    /** Whether the follow of a series was added or removed, as an argument of the next-volume list. */
    enum class FollowType(val value: Int) {
        FOLLOW(1),
        UNFOLLOW(2);

        companion object {
            fun fromValue(value: Int): FollowType? = values().firstOrNull { it.value == value }
        }
    }

    open fun getScreenName(): String = javaClass.simpleName

    open fun getFragmentName(): String = getScreenName()

    override fun getPageName(): String = getFragmentName()

    override fun getDefaultScreenId(): String = getScreenId()

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            onStateRestored(it)
            restoreState(it)
        }
    }

    /** Called with the saved state when the view is restored. */
    open fun onStateRestored(bundle: Bundle) {}

    open fun restoreState(originalState: Bundle) {}

    /** Scrolls the page shown back to its top. */
    open fun refreshCurrentPage() {}

    open fun isPageRefreshable(): Boolean = false

    open fun isSwipeEnabled(): Boolean = false

    open fun isTrackingEnabled(): Boolean = false

    open fun isToolbarVisible(): Boolean = true

    open fun isBottomNavVisible(): Boolean = true

    open fun supportsBackStack(): Boolean = true

    /** An item's selection (wish list heart) changed elsewhere; the page shown updates its cell. */
    open fun onItemSelectionChanged(aid: String, selected: Boolean) {}

    open fun updateAidState(aid: String, isSelected: Boolean) = onItemSelectionChanged(aid, isSelected)

    open fun updateItemState(aid: String, isLock: Boolean) {}
}
