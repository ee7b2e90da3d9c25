package app.usecase

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a component attach itself to the RecyclerView it is given.
 */
interface RecyclerViewBinder {
    fun bindRecyclerView(recyclerView: RecyclerView)
}
