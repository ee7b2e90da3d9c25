package app.usecase

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a component hear of the scrolls of the RecyclerView it is bound to.
 *
 * The scroll tracker (RecyclerScrollListenerHelper) calls bindRecyclerView. By default it passes
 * on to onScroll, and onScroll to onScrolled, so an implementation overrides whichever of the
 * three it names. The screens also know this interface as OnScrollListener, ScrollObserver,
 * RecyclerScrollListener, OnVerticalScrollListener and ScrollEventListener.
 */
interface RecyclerViewBinder {
    fun bindRecyclerView(recyclerView: RecyclerView) = onScroll(recyclerView)

    fun onScroll(recyclerView: RecyclerView) = onScrolled(recyclerView)

    fun onScrolled(recyclerView: RecyclerView) {}
}
