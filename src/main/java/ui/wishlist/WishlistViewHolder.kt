/*
 * Holds the add-all and remove-all buttons row. Clicks go to the Listener, onPrimary for
 * select-all and onSecondary for clear-all, and setButtonsEnabled enables each button only when
 * its own flag and visible are both true.
 */
package ui.wishlist

import androidx.recyclerview.widget.RecyclerView
import app.binding.WishListButtonsBinding

class WishlistViewHolder(val binding: WishListButtonsBinding, listener: Listener) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.selectAllButton.setOnClickListener { listener.onPrimary() }
       binding.clearAllButton.setOnClickListener {  listener.onSecondary() }
    }

    interface Listener {

        fun onPrimary()
        fun onSecondary()
    }

    fun setButtonsEnabled(visible: Boolean, primaryButtonEnabled: Boolean, secondaryButtonEnabled: Boolean) {
        binding.selectAllButton.isEnabled = primaryButtonEnabled and visible
        binding.clearAllButton.isEnabled = secondaryButtonEnabled and visible
    }
}
