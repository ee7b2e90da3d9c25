/*
 * Adds a fixed gap below every item of a RecyclerView and no space on the other sides. The gap in
 * pixels comes from a dimension resource when built through create, or from the caller when the
 * constructor is used directly.
 */
package com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.view

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lanretix.android.lismobookstore.R

class SavedSearchCriteriaItemDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    companion object {
        fun create(context: Context): SavedSearchCriteriaItemDecoration {
            // getDimensionPixelSize converts the resource to whole pixels for the current screen
            // density.
            val spacing = context.resources.getDimensionPixelSize(R.dimen.garrano_saved_search_criteria_item_margin)
            return SavedSearchCriteriaItemDecoration(spacing)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Only bottom gets spacing, so two neighbouring items are one spacing apart and the last
        // item also has that gap below it.
        outRect.top = 0
        outRect.left = 0
        outRect.right = 0
        outRect.bottom = spacing
    }
}
