/*
 * Gives DiffUtil its rules for search items: isSameItem decides identity, and equals decides
 * whether a matched item's content changed and needs rebinding.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.view

import androidx.recyclerview.widget.DiffUtil
import search.items.SearchItem

class SearchResultDiffCallback : DiffUtil.ItemCallback<SearchItem>() {
    override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean {
        return oldItem.isSameItem(newItem)
    }

    override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean {
        return oldItem == newItem
    }
}
